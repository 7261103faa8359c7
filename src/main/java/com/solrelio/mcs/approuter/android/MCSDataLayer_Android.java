/*
 * Serves an IMCSDataLayer to other processes as an IMCSDataLayer_Android binder and relays its
 * events to at most five remote listeners. setDataLayer attaches a layer, subscribes the internal
 * listener and tells registered clients the connection is established. While a layer is set,
 * readData and writeData pass straight through to it. The internal listener fans data-received
 * events out to the clients, and it turns a close raised by the layer into closeConnection.
 * closeConnection detaches the layer, tells clients, unsubscribes and closes the layer. A listener
 * whose call fails with DeadObjectException loses its slot.
 */
package com.solrelio.mcs.approuter.android;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataLayerNotification;

public class MCSDataLayer_Android extends IMCSDataLayer_Android.Stub {
    /**
     * Capacity of the listener table; registrations beyond it are dropped without telling the
     * caller.
     */
    private static final int MAX_OBJECTS = 5;

    /**
     * Null when no layer is attached or after a close; readers copy it into a local first, so a
     * concurrent close cannot clear it between the null check and the call.
     */
    private IMCSDataLayer m_dataLayer;
    /**
     * A null slot is free; every read and write of the table happens under
     * synchronized(m_notifiables).
     */
    private IMCSDataLayerNotification_Android[] m_notifiables = new IMCSDataLayerNotification_Android[MAX_OBJECTS];


    public MCSDataLayer_Android() { }



    // implement IMCSDataLayer_Android interface
    @Override
    public void closeConnection() throws RemoteException
    {
        // The layer is taken and cleared under this object's lock, so of several concurrent close
        // calls only one sees it non-null and does the closing; the rest return.
        IMCSDataLayer dataLayer;
        synchronized(this)
        {
            dataLayer = m_dataLayer;
            m_dataLayer = null;
        }
        if( dataLayer != null )
        {
            synchronized(m_notifiables)
            {
                for (int i = 0; i < MAX_OBJECTS; i++)
                {
                    if( m_notifiables[i] != null )
                    {
                        try
                        {
                            m_notifiables[i].onConnectionClosed();
                        }
                        catch( DeadObjectException ex )
                        {
                            // The client's process died without unregistering, so its slot is freed.
                            m_notifiables[i] = null;
                        }
                        catch( Exception ex )
                        {
                            // ignored
                        }
                    }
                }
            }

            // Unregistering first means a close event raised by the data layer is not routed back
            // into this method.
            dataLayer.unRegisterNotification(m_notificationListener);
            dataLayer.closeConnection();
        }
    }

    /**
     * True from a setDataLayer call with a non-null layer until the next closeConnection.
     */
    public boolean isDataLayerSet()
    {
        return m_dataLayer != null;
    }


    @Override
    public int readData(byte[] buffer, int bufferSize) throws RemoteException
    {
        IMCSDataLayer dataLayer = m_dataLayer;
        // With no layer attached the read reports 0 bytes instead of failing.
        return dataLayer != null ? dataLayer.readData(buffer, bufferSize) : 0;
    }

    @Override
    public void registerNotification(IMCSDataLayerNotification_Android notifiable) throws RemoteException
    {
        if( notifiable != null )
        {
            synchronized (m_notifiables)
            {
                // MAX_OBJECTS marks no free slot yet, and the loop keeps the lowest free index;
                // with slots 1 and 3 free and the binder not yet present, emptySlot ends as 1.
                int emptySlot = MAX_OBJECTS;
                for (int i = 0; i < MAX_OBJECTS; i++)
                {
                    // Listeners are matched by their binder, as a remote client's listener arrives
                    // as a new proxy on each call, so registering the same one again adds nothing.
                    if (m_notifiables[i] != null && m_notifiables[i].asBinder() == notifiable.asBinder())
                    {
                        return;
                    }
                    else if (m_notifiables[i] == null && emptySlot > i)
                    {
                        emptySlot = i;
                    }
                }

                // When all five slots are taken the listener is simply not added.
                if (emptySlot < MAX_OBJECTS)
                {
                    m_notifiables[emptySlot] = notifiable;
                }
            }
        }
    }

    /**
     * A null layer is ignored and the current one is kept.
     */
    public void setDataLayer( IMCSDataLayer dataLayer )
    {
        if( dataLayer != null )
        {
            m_dataLayer = dataLayer;
            m_dataLayer.registerNotification(m_notificationListener);

            // Only clients registered at this moment hear onConnectionEstablished; a client that
            // registers later gets no such call for a layer already attached.
            synchronized(m_notifiables)
            {
                for (int i = 0; i < MAX_OBJECTS; i++)
                {
                    if( m_notifiables[i] != null )
                    {
                        try
                        {
                            m_notifiables[i].onConnectionEstablished();
                        }
                        catch( DeadObjectException ex )
                        {
                            // The client's process died without unregistering, so its slot is freed.
                            m_notifiables[i] = null;
                        }
                        catch( Exception ex )
                        {
                            // ignored
                        }
                    }
                }
            }
        }
    }


    @Override
    public void unRegisterNotification(IMCSDataLayerNotification_Android notifiable) throws RemoteException
    {
        if( notifiable != null )
        {
            synchronized (m_notifiables)
            {
                for (int i = 0; i < MAX_OBJECTS; i++)
                {
                    // Matches by binder identity as registerNotification does, and stops at the
                    // first match, since registration never stores the same binder twice.
                    if( m_notifiables[i] != null && m_notifiables[i].asBinder() == notifiable.asBinder() )
                    {
                        m_notifiables[i] = null;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void writeData(byte[] buffer, int bufferSize) throws RemoteException
    {
        // Writes are dropped when no layer is attached.
        IMCSDataLayer dataLayer = m_dataLayer;
        if( dataLayer != null )
        {
            dataLayer.writeData(buffer, bufferSize);
        }
    }


    // Forwards the data layer notifications to the registered remote listeners
    private final IMCSDataLayerNotification m_notificationListener = new IMCSDataLayerNotification() {
        // The event carries no payload, so a client fetches the bytes itself through readData.
        public void onDataReceived( IMCSDataLayer dataLayer )
        {
            synchronized(m_notifiables)
            {
                for (int i = 0; i < MAX_OBJECTS; i++)
                {
                    if( m_notifiables[i] != null )
                    {
                        try
                        {
                            m_notifiables[i].onDataReceived();
                        }
                        catch( DeadObjectException ex )
                        {
                            // The client's process died without unregistering, so its slot is freed.
                            m_notifiables[i] = null;
                        }
                        catch( Exception ex )
                        {
                            // ignored
                        }
                    }
                }
            }
        }

        // Listening to the connection closed event from the data layer
        public void onConnectionClosed(IMCSDataLayer dataLayer)
        {
            // Exceptions from closeConnection are swallowed so they do not propagate back into the
            // data layer that raised the event.
            try
            {
                closeConnection();
            }
            catch( Exception ex )
            {
                // ignored
            }
        }
    };
}
