/*
 * Drives an ordered chain of connection methods, each named by ID, that must come up one after
 * another for the scenario to count as connected. Steps are declared with
 * addNextStepConnectionMethod. Each onDeviceConnected callback advances m_currentConnectionStep
 * only when the method's ID matches the next pending step, filling the parallel method, device and
 * data-layer slots for it. Reaching the last step sets m_isConnected and tells the registered
 * IConnectionScenarioNotification listeners. A disconnect of a reached step drops it and every
 * step above it, and asks ConnectionManager whether each dropped device may be disconnected; a
 * read-write lock guards the step lists and counters.
 */
package com.solrelio.mcs.connectionmanager;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.logger.MCSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConnectionScenario implements IConnectionMethodNotification
{
	private static final String TAG = "ConnectionScenario";
	
	private final int m_priority;
	private final String m_scenarioID;

    private final ConnectionManager m_connectionManager;
    
	/**
	 * Returned by the ID getters for an out-of-range step or when no step is reached, instead of
	 * null.
	 */
	private static final String sc_dummyConnectionMethodID = "DummyConnectionMethod";
	
	/**
	 * The four step lists are parallel and indexed by step; they all grow together in
	 * addNextStepConnectionMethod, and methods, devices and layers stay null until their step
	 * connects.
	 */
	private List<ConnectionMethod> m_connectionStepMethods;
	private List<PeerDevice> m_connectionStepDevices;
	private List<IMCSDataLayer> m_connectionStepDataLayers;

	private List<String> m_connectionStepMethodIDs;
	
	/**
	 * Kept equal to the size of the step lists, so steps are numbered 0 to m_connectionSteps-1.
	 */
	private int m_connectionSteps;
	private static final int MAX_CONNECTION_STEPS = 16;
	/**
	 * Index of the highest step reached, or -1 when none; steps are reached and dropped in order,
	 * so every step from 0 up to this index is connected.
	 */
	private int m_currentConnectionStep;
	private boolean m_isConnected;
	
	/**
	 * A CopyOnWriteArrayList, so each notification loop walks a snapshot taken when the loop
	 * starts.
	 */
	private List<IConnectionScenarioNotification> m_notifications;

	private final ReadWriteLock m_rwLock = new ReentrantReadWriteLock();

    public ConnectionScenario(int priority, String scenarioID, final ConnectionManager connectionManager)
	{
        m_connectionStepMethodIDs = new ArrayList<String>();
        m_connectionStepDevices = new ArrayList<PeerDevice>();
        m_connectionStepDataLayers = new ArrayList<IMCSDataLayer>();
        m_connectionStepMethods = new ArrayList<ConnectionMethod>();
        m_notifications = new CopyOnWriteArrayList<IConnectionScenarioNotification>();

        MCSLogger.log(TAG, "ConnectionScenario(): id=[%s], priority=[%d]", scenarioID, priority);

        m_priority = priority;
        m_scenarioID = scenarioID;
        m_connectionManager = connectionManager;
        m_currentConnectionStep = -1;
        m_isConnected = false;
	}
	
	/**
	 * Returns false and adds nothing when 16 steps already exist or the ID is already in the
	 * chain, so each method ID appears at most once.
	 */
	public boolean addNextStepConnectionMethod(String connectionMethodID) 
	{
		try
		{
			m_rwLock.writeLock().lock();

            MCSLogger.log(TAG, "addNextStepConnectionMethod(): [%s]", connectionMethodID);

            if(m_connectionStepMethods.size() >= MAX_CONNECTION_STEPS ||
            		m_connectionStepMethodIDs.contains(connectionMethodID))
            {
                return false;
            }

            m_connectionStepMethodIDs.add(connectionMethodID);
            m_connectionStepDevices.add(null);
            m_connectionStepDataLayers.add(null);
            m_connectionStepMethods.add(null);

            m_connectionSteps++;
		}
		finally
		{
			m_rwLock.writeLock().unlock();
		}

		return true;
	}
	
	public int getConnectionSteps() 
	{
		try
		{
			m_rwLock.readLock().lock();
			return m_connectionSteps;
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}
	
	public int getCurrentConnectionStep() 
	{
		try
		{
			m_rwLock.readLock().lock();
			return m_currentConnectionStep;
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}
	
	public int getPriority() 
	{
		return m_priority;
	}
	
	public String getScenarioID() 
	{
		return m_scenarioID;
	}
	
	public ConnectionMethod getStepConnectionMethod(int step) 
	{
        MCSLogger.log(TAG, "getStepConnectionMethod(): [%d]", step);

		try
		{
			m_rwLock.readLock().lock();

			return step < m_connectionSteps && step >= 0 ? 
					m_connectionStepMethods.get(step) : null;
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}

	public String getStepConnectionMethodID(int step) 
	{
        MCSLogger.log(TAG, "getStepConnectionMethodID(): [%d]", step);

		try
		{
			m_rwLock.readLock().lock();

			return step < m_connectionSteps && step >= 0 ? 
					m_connectionStepMethodIDs.get(step) : sc_dummyConnectionMethodID;
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}

	public IMCSDataLayer getStepDataLayer(int step) 
	{
        MCSLogger.log(TAG, "getStepDataLayer(): [%d]", step);

		try
		{
			m_rwLock.readLock().lock();

			return step < m_connectionSteps && step >= 0 ? 
					m_connectionStepDataLayers.get(step) : null;
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}

	public PeerDevice getStepPeerDevice(int step) 
	{
        MCSLogger.log(TAG, "getStepPeerDevice(): [%d]", step);

		try
		{
			m_rwLock.readLock().lock();

			return step < m_connectionSteps && step >= 0 ? 
					m_connectionStepDevices.get(step) : null;
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}

	/**
	 * Top means the highest reached step; null while m_currentConnectionStep is -1.
	 */
	public ConnectionMethod getTopConnectionMethod() 
	{
        MCSLogger.log(TAG, "getTopConnectionMethod(): ");

		try
		{
			m_rwLock.readLock().lock();

			return m_currentConnectionStep < 0 ? 
					null : m_connectionStepMethods.get(m_currentConnectionStep);
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}

	public String getTopConnectionMethodID() 
	{
        MCSLogger.log(TAG, "getTopConnectionMethodID(): ");

		try
		{
			m_rwLock.readLock().lock();

			return m_currentConnectionStep < 0 ? 
					sc_dummyConnectionMethodID : 
						m_connectionStepMethodIDs.get(m_currentConnectionStep);

		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}

	public IMCSDataLayer getTopDataLayer() 
	{
        MCSLogger.log(TAG, "getTopDataLayer(): ");

		try
		{
			m_rwLock.readLock().lock();

			return m_currentConnectionStep < 0 ? 
					null : m_connectionStepDataLayers.get(m_currentConnectionStep);

		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}
	
	public PeerDevice getTopPeerDevice() 
	{
        MCSLogger.log(TAG, "getTopPeerDevice(): ");
		try
		{
			m_rwLock.readLock().lock();

			return m_currentConnectionStep < 0 ? 
					null : m_connectionStepDevices.get(m_currentConnectionStep);
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}
	
	public boolean isConnected() 
	{
		try
		{
			m_rwLock.readLock().lock();
			return m_isConnected;
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
	}
	
	public boolean isDeviceConnected(PeerDevice peerDevice) 
	{
		boolean result = false;
		
		try
		{
			m_rwLock.readLock().lock();

			if(peerDevice != null)
			{
				// contains uses PeerDevice.equals, so a match needs the same method ID and
				// address, whatever the name.
				result = m_connectionStepDevices.contains(peerDevice);
			}
		}

		finally
		{
			m_rwLock.readLock().unlock();
		}

        MCSLogger.log(TAG, "isDeviceConnected(): [%s]= %b", peerDevice != null ? peerDevice.getName() : null, result);

        return result;
	}

	@Override
	public void onDeviceConnectFailed(ConnectionMethod method, PeerDevice device, EConnectionResult error) 
	{
		MCSLogger.log(TAG, "onDeviceConnectFailed(): ");
	}

	/**
	 * Always returns true and advances at most one step per call, because only the ID at
	 * m_currentConnectionStep+1 is accepted. For example, with steps A then B and none reached, B
	 * connecting first changes nothing; A then moves the step to 0, and B to 1, which completes
	 * the scenario.
	 */
	@Override
	public boolean onDeviceConnected(ConnectionMethod method, PeerDevice device, IMCSDataLayer dataLayer) 
	{
        MCSLogger.log(TAG, "onDeviceConnected(): ");

        int connectionStepBefore;

		try
		{
			m_rwLock.writeLock().lock();

			// Captured under the write lock so the later read section can tell whether this call
			// advanced the step.
			connectionStepBefore = m_currentConnectionStep;
			

            // if we have a connection for this step
            if(m_currentConnectionStep < m_connectionSteps-1 && method.getConnectionMethodID().equals(
            								m_connectionStepMethodIDs.get(m_currentConnectionStep+1)))
            {
                // update the connection for the scenario
                m_currentConnectionStep++;

                m_connectionStepMethods.set(m_currentConnectionStep, method);
                m_connectionStepDevices.set(m_currentConnectionStep, device);
                m_connectionStepDataLayers.set(m_currentConnectionStep, dataLayer);
            }
		}
		finally
		{
			m_rwLock.writeLock().unlock();
		}
		
		try
		{
			// Listeners run under the read lock; the getters can re-enter it, but anything needing
			// the write lock would deadlock, since ReentrantReadWriteLock cannot upgrade a read
			// lock.
			m_rwLock.readLock().lock();

            // if we connect a new step
            if(m_currentConnectionStep > connectionStepBefore)
            {
                // notify others
                for (IConnectionScenarioNotification n : m_notifications)
                {
                    n.onNewConnectionStepReached(this, method, device, dataLayer, m_currentConnectionStep);
                }

                // if this is the last connection for this scenario
                if(m_currentConnectionStep == m_connectionSteps-1)
                {
                    // mark the scenario as connected
                    m_isConnected = true;

                    // notify others
                    for (IConnectionScenarioNotification n : m_notifications)
                    {
                        n.onConnectionScenarioCompleted(this, method, device, dataLayer);
                    }
                }
            }
		}
		finally
		{
			m_rwLock.readLock().unlock();
		}
		
		return true;
	}

	/**
	 * Finds the lowest reached step whose method ID matches method and drops it with every step
	 * above it; the device argument plays no part in matching. For example, with the current step
	 * at 2 and the method at step 1, two steps are dropped and the current step becomes 0. If no
	 * reached step matches, removedSteps is 0 and nothing changes or is notified.
	 */
	@Override
	public void onDeviceDisconnected(ConnectionMethod method, PeerDevice device) 
	{
        MCSLogger.log(TAG, "onDeviceDisconnected(): ");

        PeerDevice arrRemovedDevices[] = null;
        ConnectionMethod arrRemovedMethods[] = null;
        IMCSDataLayer arrRemovedDataLayers[] = null;
        int removedSteps = 0;
        int oldTopConnectionStep = 0;

		try
		{
			m_rwLock.writeLock().lock();

            // if we currently have at least one connection active
            if(m_currentConnectionStep > -1)
            {
                // find the first step that uses this connection method
                int removeFirstAtIndex = m_currentConnectionStep + 1;
                for(int i = 0; i <= m_currentConnectionStep; ++i)
                {
                    if(method.getConnectionMethodID().equals(m_connectionStepMethodIDs.get(i)))
                    {
                        m_isConnected = false;
                        removeFirstAtIndex = i;
                        break;
                    }
                }

                // the number of removed steps
                removedSteps = m_currentConnectionStep - removeFirstAtIndex + 1;

                // Temporary storage the connection methods/devices that will be removed
                arrRemovedDevices = new PeerDevice[removedSteps];
                arrRemovedMethods = new ConnectionMethod[removedSteps];
                arrRemovedDataLayers = new IMCSDataLayer[removedSteps];
                
                // Reset so it serves as the write index into the arrays, counting back up to the
                // same total.
                removedSteps = 0;
                for(int i = removeFirstAtIndex; i <= m_currentConnectionStep; ++i)
                {
                    // save the removed items
                    arrRemovedDevices[removedSteps] = m_connectionStepDevices.get(i);
                    arrRemovedMethods[removedSteps] = m_connectionStepMethods.get(i);
                    arrRemovedDataLayers[removedSteps] = m_connectionStepDataLayers.get(i);

                    // clear the removed step
                    m_connectionStepDevices.set(i, new PeerDevice());
                    m_connectionStepDataLayers.set(i, null);
                    m_connectionStepMethods.set(i, null);

                    removedSteps++;
                }

                // remember the old connection step 
                oldTopConnectionStep = m_currentConnectionStep;

                // update the current connection step
                m_currentConnectionStep -= removedSteps;
            }
		}
		finally
		{
			m_rwLock.writeLock().unlock();
		}

        // notify others
        if(removedSteps > 0)
        {
            // Walks from the highest dropped step down to index 1, disconnecting each device only
            // when ConnectionManager reports it unused elsewhere; index 0 is reported after the
            // loop without a disconnect. Every drop notification carries oldTopConnectionStep, not
            // the index being dropped.
            for(int i = removedSteps-1; i > 0; --i)
            {
                for (IConnectionScenarioNotification n : m_notifications)
                {
                    n.onConnectionDropToStep(this, arrRemovedMethods[i], arrRemovedDevices[i], 
                    							arrRemovedDataLayers[i], oldTopConnectionStep);
                }

                // if this device is used in some other scenarios, do not disconnect it
                if(!m_connectionManager.isDeviceUsed(arrRemovedDevices[i]))
                {
                    arrRemovedMethods[i].disconnectDevice(arrRemovedDevices[i]);
                }
            }
            for (IConnectionScenarioNotification n : m_notifications)
            {
                n.onConnectionDropToStep(this, arrRemovedMethods[0], arrRemovedDevices[0], 
                							arrRemovedDataLayers[0], oldTopConnectionStep);
            }
        }
	}

	/**
	 * Null is ignored and duplicates are not checked, so registering a listener twice delivers
	 * each event to it twice.
	 */
	public void registerNotification(IConnectionScenarioNotification notification)
	{
		try
		{
			m_rwLock.writeLock().lock();

            MCSLogger.log(TAG, "registerNotification(): ");

            if(notification != null)
            {
                m_notifications.add(notification);
            }
		}
		finally
		{
			m_rwLock.writeLock().unlock();
		}
	}
	
	/**
	 * Finds the reached step whose method ID equals the device's, tears down every reached step
	 * from the top, and replays onDeviceConnected with that step's method and layer and the new
	 * device. The teardown leaves m_currentConnectionStep at -1, so the replay advances only when
	 * the found method belongs to step 0. Returns false when the device is empty or no reached
	 * step uses its method.
	 */
	public boolean setNewActiveDevice(PeerDevice device)
    {
        ConnectionMethod newActiveMethod = null;
        IMCSDataLayer newActiveDataLayer = null;

		try
		{
			m_rwLock.writeLock().lock();

			// Check if this device is a step up to the current step
            for(int i = 0; i <= m_currentConnectionStep; ++i)
            {
                // A device without a method ID matches no step, leaving the new active method and
                // layer null.
                if(device.getConnectionMethodID() != null &&
                		device.getConnectionMethodID().equals(m_connectionStepMethodIDs.get(i)))
                {
                    newActiveMethod = m_connectionStepMethods.get(i);
                    newActiveDataLayer = m_connectionStepDataLayers.get(i);
                    break;
                }
            }

            // reset the scenario, going BACKWARDS, from the current step down to the first step
            for(int i = m_currentConnectionStep; i >= 0; --i)
            {
                // One decrement per torn-down step brings the counter to -1 by the end of the
                // loop.
                m_currentConnectionStep--;
                m_isConnected = false;

                // notify others
                for (IConnectionScenarioNotification n : m_notifications)
                {
                    // Listeners here run while the write lock is held, so other threads' getters
                    // wait until the teardown ends.
                    n.onConnectionDropToStep(this, m_connectionStepMethods.get(i), 
                    							m_connectionStepDevices.get(i), 
                    							m_connectionStepDataLayers.get(i), i);
                }

                m_connectionStepDevices.set(i, new PeerDevice());
                m_connectionStepDataLayers.set(i, null);
                m_connectionStepMethods.set(i, null);
            }
		}
		finally
		{
			m_rwLock.writeLock().unlock();
		}

        // if we found a new active
        if(!device.isEmpty() && newActiveDataLayer != null && newActiveMethod != null)
        {
            // set the new active as the current step
            return onDeviceConnected(newActiveMethod, device, newActiveDataLayer);
        }

        return false;
    }

	public void unregisterNotification(IConnectionScenarioNotification notification)
	{
		try
		{
			m_rwLock.writeLock().lock();

            MCSLogger.log(TAG, "unregisterNotification(): ");

            m_notifications.remove(notification);
		}
		finally
		{
			m_rwLock.writeLock().unlock();
		}
	}
}
