/*
 * Tracks a transport's live connections as a map from peer device to its data layer and reports
 * changes to one registered IConnectionMethodNotification. Subclasses supply discovery,
 * authorization, connect and disconnect. They call addConnection when a link comes up, and
 * removeConnection or onConnectFailed when it goes down or fails. Each stored layer has this
 * object registered for its close notification, so a layer that closes on its own reaches
 * onConnectionClosed and leaves the map. Map changes happen under the object's monitor, while
 * listener callbacks run after that lock is released.
 */
package com.solrelio.mcs.connectionmanager;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSConnectionClosedNotification;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.logger.MCSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ConnectionMethod
implements IMCSConnectionClosedNotification
{
	private static final String TAG = "ConnectionMethod";
    /**
     * Lookups scan the entries with PeerDevice.equals, which compares only connection method ID
     * and address, so peers that differ only in name or settings share one entry.
     */
    private HashMap<PeerDevice, IMCSDataLayer> m_connectionMap = new HashMap<PeerDevice, IMCSDataLayer>();
    private boolean m_isAutoConnect;
    private boolean m_isStarted;

	private int m_priority;
	private IConnectionMethodNotification m_notification;
	private String m_displayName;
    private ArrayList<PeerDevice> m_predefinedDevices = new ArrayList<PeerDevice>();
	
	protected ConnectionMethod()
	{
	}
	
	public abstract String getConnectionMethodID();
	
	public abstract boolean isAvailable();
	public abstract boolean start();
	public abstract void stop();
	
	public abstract String getSystemName();
	
	/**
	 * Returns false only when the listener's onDeviceConnected returns false; a duplicate peer or
	 * a null layer stores nothing and returns true without notifying.
	 */
	public boolean addConnection(PeerDevice peerDevice, IMCSDataLayer dataLayer)
    {
        boolean alreadyPresent = false;
        synchronized(this)
        {
            for (Map.Entry<PeerDevice, IMCSDataLayer> e : m_connectionMap.entrySet())
            {
            	if(e.getKey().equals(peerDevice))
            	{
            		alreadyPresent = true;
            		break;
            	}
            }

            if(alreadyPresent)
            {
                MCSLogger.log(TAG, "addConnection(): alreadyPresent");
            }
            else if(dataLayer != null)
            {
                m_connectionMap.put(peerDevice, dataLayer);
                dataLayer.registerCloseNotification(this);
            }
        }

        // The listener is called outside the synchronized block, so it can call back into this
        // object without the monitor held.
        if(!alreadyPresent && dataLayer != null && m_notification != null)
        {
            return m_notification.onDeviceConnected(this, peerDevice, dataLayer);
        }

        return true;
    }

	public String getDisplayName()
	{
		return m_displayName;
	}

	public synchronized IMCSDataLayer getLayer(PeerDevice peer)
	{
		IMCSDataLayer layer = null;
        for (Map.Entry<PeerDevice, IMCSDataLayer> e : m_connectionMap.entrySet())
        {
        	if(e.getKey().equals(peer))
        	{
        		layer = e.getValue();
        		break;
        	}
        }

        return layer;
	}

	public IConnectionMethodNotification getNotification()
	{
		return m_notification;
	}

	/**
	 * Returns the list itself, so changes made by the caller change this object's predefined
	 * devices.
	 */
	public ArrayList<PeerDevice> getPredefinedDevices()
	{
		return m_predefinedDevices;
	}

	public int getPriority()
	{
		return m_priority;
	}

	public boolean isAutoConnect()
	{
		return m_isAutoConnect;
	}

	public synchronized boolean isConnected(PeerDevice peer)
	{
        for (Map.Entry<PeerDevice, IMCSDataLayer> e : m_connectionMap.entrySet())
        {
        	if(e.getKey().equals(peer))
        	{
        		return true;
        	}
        }
        return false;
	}

	public boolean isStarted()
	{
		return m_isStarted;
	}

	public abstract boolean authorizeDevice(PeerDevice peer, String password);
	public abstract boolean deauthorizeDevice(PeerDevice peer);

	public abstract boolean connectDevice(PeerDevice peer);
	public abstract boolean disconnectDevice(PeerDevice peer);
	public abstract boolean scanDevices(IDeviceScanningNotification notification, boolean stopPrevRunning);
	public abstract boolean stopScan();
	
	public abstract PeerDevice getDeviceForAddress(IMCSConnectionAddress address);
	
	/**
	 * Only reports CR_Fail to the listener; the connection map is left as it is.
	 */
	public void onConnectFailed(final PeerDevice peerDevice)
	{
		if(m_notification != null)
		{
			 m_notification.onDeviceConnectFailed(this, peerDevice, EConnectionResult.CR_Fail);
		}
	}
	
	/**
	 * Fires when a registered layer reports itself closed; the layer overload drops the entry
	 * without calling closeConnection on it.
	 */
	@Override
	public void onConnectionClosed(IMCSDataLayer layer) {
		removeConnection(layer);
	}
	
	/**
	 * peerDevice must be non-null because it is logged through toString before the lookup. Returns
	 * true only when an entry was found, and the listener is given the argument passed in rather
	 * than the stored key.
	 */
	public boolean removeConnection(final PeerDevice peerDevice)
    {
		MCSLogger.log(MCSLogger.ELogType.eDebug, TAG, "removeConnection(): [" + peerDevice.toString() + "]");
		
        PeerDevice removedPeer = null;
        boolean removed = false;
        IMCSDataLayer removedLayer = null;
        synchronized(this)
        {
            for (Map.Entry<PeerDevice, IMCSDataLayer> e : m_connectionMap.entrySet())
            {
            	if(e.getKey().equals(peerDevice))
            	{
            		removedLayer = e.getValue();
            		removedPeer = e.getKey();
            		break;
            	}
            }
            
            if(removedLayer != null)
            {
                removed = true;
                m_connectionMap.remove(removedPeer);

                // Unregistering before closeConnection keeps this layer's close callback from
                // reaching onConnectionClosed for an entry that is already gone.
                removedLayer.unregisterCloseNotification(this);

                removedLayer.closeConnection();
            }
        }

        if(removed && m_notification != null)
        {
            m_notification.onDeviceDisconnected(this, peerDevice);
        }

        return removed;
    }

	public void setAutoConnect(boolean autoConnect)
	{
		m_isAutoConnect = autoConnect;
	}

	public void setDisplayName(String displayName)
	{
		m_displayName = displayName;
	}

	public void setNotification(IConnectionMethodNotification notification)
	{
		m_notification = notification;
	}

	public void setPriority(int priority)
	{
		m_priority = priority;
	}

	public void setStarted(boolean isStarted)
	{
		m_isStarted = isStarted;
	}
	
	/**
	 * Matches by data layer equality and, unlike the peer overload, leaves the layer open.
	 */
	public boolean removeConnection(IMCSDataLayer dataLayer)
    {
        MCSLogger.log(MCSLogger.ELogType.eDebug, TAG, "removeConnection(): [" + dataLayer.toString() + "]");

        boolean removed = false;
        PeerDevice removedPeer = null;
        synchronized(this)
        {
            for (Map.Entry<PeerDevice, IMCSDataLayer> e : m_connectionMap.entrySet())
            {
                removed = e.getValue().equals(dataLayer);
                if(removed)
                {
                	removedPeer = e.getKey();
                    e.getValue().unregisterCloseNotification(this);
                    // Removing inside the for-each works only because break follows at once;
                    // advancing the iterator after this structural change would throw
                    // ConcurrentModificationException.
                    m_connectionMap.remove(removedPeer);
                    break;
                }
            }
        }
        if(removed && m_notification != null)
        {
            m_notification.onDeviceDisconnected(this, removedPeer);
        }
        return removed;
    }
	
	

}
