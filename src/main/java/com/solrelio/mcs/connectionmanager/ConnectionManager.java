/*
 * Coordinates the registered connection methods, the devices they find and connect, and the status
 * listeners, scanning listeners and scenarios that react to them. Connection methods report back
 * through the two callback interfaces this class implements. Each callback updates shared lists
 * under this object's lock, then copies the listener or scenario list and calls out with the lock
 * released. Methods must be registered before init, whose call to start drops unavailable or
 * failing methods, numbers the rest and loads favorites. Connected devices are kept front-first,
 * and an optional background thread keeps scanning and connecting until stopAutoConnect.
 */
package com.solrelio.mcs.connectionmanager;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.logger.MCSLogger.ELogType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ConnectionManager 
	   implements IConnectionMethodNotification, IDeviceScanningNotification {
	
	private final static String TAG = "ConnectionManager";
	/**
	 * Key under which the favorite device list is saved and loaded through the serializer.
	 */
	private final static String KEY_FAVORITE_DEVICES = "FavoriteDevices";

	/**
	 * Registration order matters: start numbers priorities by position here and removes methods
	 * that fail to start.
	 */
	private ArrayList<ConnectionMethod> m_connectionMethods = new ArrayList<ConnectionMethod>();
	/**
	 * Replaced wholesale by loadFavoriteDevices; onDeviceFound also appends devices that already
	 * flag themselves as favorite.
	 */
	private ArrayList<PeerDevice> m_favoriteDevices = new ArrayList<PeerDevice>(); 
	/**
	 * A full scan clears this list, onDeviceFound appends to it and onDeviceLost removes from it;
	 * getAvailableDevices hands out this same instance.
	 */
	private ArrayList<PeerDevice> m_availableDevices = new ArrayList<PeerDevice>();
	/**
	 * Rebuilt on each getFavoriteAndPredefinedDevices call and returned as is, so a later call
	 * overwrites what an earlier caller received.
	 */
	private ArrayList<PeerDevice> m_favoriteAndPredefinedDevices = new ArrayList<PeerDevice>();
	private ArrayList<IDeviceStatusNotification> m_notifications = new ArrayList<IDeviceStatusNotification>();
	/**
	 * Priority order: index 0 is the priority device, new connections are inserted at the front
	 * and setPriorityConnectedDevice moves a device there.
	 */
	private ArrayList<PeerDevice> m_connectedDevices = new ArrayList<PeerDevice>();
	
	private ArrayList<ConnectionScenario> m_scenarios = new ArrayList<ConnectionScenario>();
	private ArrayList<IDeviceScanningNotification> m_scanningNotifications = new ArrayList<IDeviceScanningNotification>();
	
	private ISerializer m_serializer;
	/**
	 * Both flags are read and written only through synchronized accessors, so a change made on one
	 * thread is seen by the auto-connect thread.
	 */
	private boolean m_isAutoConnectStopRequested = false ;
	private boolean	m_isThreadStarted;
	
	
	private synchronized boolean isStopRequested()
    {
        return m_isAutoConnectStopRequested;
    }

    private synchronized boolean isThreadStarted()
    {
        return m_isThreadStarted;
    }

	/**
	 * Copies the listener list under the lock and calls out without it, so a listener may register
	 * or unregister during the callback without disturbing the loop.
	 */
	private void notifyAutoconnectFailed(EConnectionResult result)
	{
		List<IDeviceStatusNotification> notifyList;
		synchronized (this) {
			notifyList = new ArrayList<IDeviceStatusNotification>(
					m_notifications);
		}
		for (Iterator<IDeviceStatusNotification> it = notifyList.iterator(); it
				.hasNext();) {
			IDeviceStatusNotification notify = it.next();
			notify.onAutoconnectFailed(result);
		}
	}

	private void notifyDeviceDisconnected(PeerDevice device)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyDeviceDisconnected(): [" + device.getName() + "]");
		
		List<IDeviceStatusNotification> notifyList;
		synchronized (this) {
			notifyList = new ArrayList<IDeviceStatusNotification>(
					m_notifications);
		}
		for (Iterator<IDeviceStatusNotification> it = notifyList.iterator(); it
				.hasNext();) {
			IDeviceStatusNotification notify = it.next();
			notify.onDeviceDisconnected(device);
		}
	}
	
    private synchronized void setIsStopRequested(boolean isStop)
    {
    	m_isAutoConnectStopRequested = isStop;
    }

    private synchronized void setIsThreadStarted(boolean isStart)
    {
    	m_isThreadStarted = isStart;
    }
    
	/**
	 * Scenarios are matched with equals; a duplicate leaves the list unchanged and returns false.
	 */
	public synchronized boolean addScenario(ConnectionScenario scenario)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "addScenario(): [" + scenario.getScenarioID() + "]");
		
		boolean success = false;
		if(!m_scenarios.contains(scenario))
		{
			m_scenarios.add(scenario);
			success = true;
		}
			
		return success;
	}
	

	/**
	 * Delegates to the device's connection method; if no registered method has the device's ID,
	 * listeners get onDeviceConnectFailed with CR_ConnMethodNotAvailble and the result is false.
	 */
	public boolean authorizeDevice(PeerDevice device, String authCode)
	{
		ConnectionMethod connMethod = getConnectionMethod(device.getConnectionMethodID());
		boolean success = false;
		if(connMethod != null)
		{
			success = connMethod.authorizeDevice(device, authCode);
		}
		else
		{
			notifyDeviceConnectFailed(device, EConnectionResult.CR_ConnMethodNotAvailble);
		}
		
		return success;
	}
	
	/**
	 * The emptied list is persisted at once when a serializer is set.
	 */
	public synchronized void clearFavorites()
	{
		m_favoriteDevices.clear();
		saveFavoriteDevices();
	}
	
	/**
	 * Null gives false with no notification, and a device already in the connected list gives true
	 * without contacting its method. The connection itself is recorded later, when the method
	 * calls back onDeviceConnected.
	 */
	public boolean connectDevice(PeerDevice device)
	{
		boolean success = false;
		if (device != null) {
			MCSLogger.log(ELogType.eDebug, TAG, "connectDevice(): [" + device.getName() + "]");
			// Only the membership check holds the lock; connecting happens outside it, because the
			// method's callbacks re-enter this object.
			synchronized(this)
			{
				if ( m_connectedDevices.contains(device) ) {
					return true;
				}
			}
			
			ConnectionMethod connMethod = getConnectionMethod(device
					.getConnectionMethodID());
			if (connMethod != null) {
				success = connMethod.connectDevice(device);
			} else {
				notifyDeviceConnectFailed(device,
						EConnectionResult.CR_ConnMethodNotAvailble);
			}
			
		}
		return success;
	}
	
	public boolean deauthorizeDevice(PeerDevice device)
	{
		ConnectionMethod connMethod = getConnectionMethod(device.getConnectionMethodID());
		boolean success = false;
		if(connMethod != null)
		{
			success = connMethod.deauthorizeDevice(device);
		}
		else
		{
			notifyDeviceConnectFailed(device, EConnectionResult.CR_ConnMethodNotAvailble);
		}
		
		return success;
	}
	
	/**
	 * Only delegates; the connected list changes when the method reports back through
	 * onDeviceDisconnected.
	 */
	public boolean disconnectDevice(PeerDevice device)
	{
		boolean success = false;
		if(device != null)
		{
			MCSLogger.log(ELogType.eDebug, TAG, "disconnectDevice(): [" + device.getName() + "]");
			ConnectionMethod connMethod = getConnectionMethod(device.getConnectionMethodID());
			if(connMethod != null)
			{
				success = connMethod.disconnectDevice(device);
			}
			else
			{
				notifyDeviceConnectFailed(device, EConnectionResult.CR_ConnMethodNotAvailble);
			}
		}
		
		return success;
	}
	
	/**
	 * Returns a copy, so callers cannot change the registered set through it.
	 */
	public List<ConnectionMethod> getAllConnectionMethods()
	{
		return new ArrayList<ConnectionMethod>(m_connectionMethods);
	}	

	/**
	 * Returns the internal list itself, not a copy, so its contents change as scans run.
	 */
	public synchronized List<PeerDevice> getAvailableDevices()
	{
		return m_availableDevices;
	}
	
	public synchronized List<PeerDevice> getConnectedDevices() {
		return new ArrayList<PeerDevice>(m_connectedDevices);
	}

	/**
	 * Linear search returning the first method whose ID compares equal, or null when none does;
	 * connMethodID must not be null, because String.compareTo throws on a null argument.
	 */
	public synchronized ConnectionMethod getConnectionMethod(String connMethodID)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "getConnectionMethod(): ");
		ConnectionMethod retVal = null;
		
		for(Iterator<ConnectionMethod> it = m_connectionMethods.iterator(); it.hasNext(); )
		{
			ConnectionMethod connMethod = it.next();
			if(connMethod.getConnectionMethodID().compareTo(connMethodID) == 0)
			{
				retVal = connMethod;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Null when no method has the given ID; otherwise the method's own lookup decides.
	 */
	public PeerDevice getDeviceForAddress(String connectionMethodID, IMCSConnectionAddress address)
	{
		PeerDevice retVal = null;
		
		ConnectionMethod cm = getConnectionMethod(connectionMethodID);
		if(cm != null)
		{
			retVal = cm.getDeviceForAddress(address);
		}
		
		return retVal;
	}
	
	/**
	 * Favorites come first, then each method's predefined devices in registration order; a device
	 * in both appears twice.
	 */
	public synchronized List<PeerDevice> getFavoriteAndPredefinedDevices()
	{
		m_favoriteAndPredefinedDevices.clear();
		
		for(Iterator<PeerDevice> it = m_favoriteDevices.iterator(); it.hasNext(); )
		{
			PeerDevice device = it.next();
			m_favoriteAndPredefinedDevices.add(device);
		}
		
		for(Iterator<ConnectionMethod> it = m_connectionMethods.iterator(); it.hasNext(); )
		{
			ConnectionMethod connMethod = it.next();
			List<PeerDevice> predefinedDevices = connMethod.getPredefinedDevices();
			for(Iterator<PeerDevice> it2 = predefinedDevices.iterator(); it2.hasNext(); )
			{
				PeerDevice device = it2.next();
				m_favoriteAndPredefinedDevices.add(device);
			}
		}
		
		return m_favoriteAndPredefinedDevices;
	}
	
	/**
	 * The front entry is the most recently connected one unless setPriorityConnectedDevice
	 * reordered the list; null when nothing is connected.
	 */
	public synchronized PeerDevice getPriorityConnectedDevice() {

		return (m_connectedDevices.size() == 0) ? null : m_connectedDevices
				.get(0);

	}

	/**
	 * True only if at least one connection method survived start.
	 */
	public boolean init()
	{
		MCSLogger.log(ELogType.eDebug, TAG, "init(): ");
		
		start();
		return (m_connectionMethods.size() > 0);
	}

	public synchronized boolean isDeviceConnected(PeerDevice device)
	{
		boolean retVal = m_connectedDevices.contains(device);
		MCSLogger.log(ELogType.eDebug, TAG, "isDeviceConnected(): [" + device.getName() + "]=" + retVal);
		return retVal;
	}

	/**
	 * Asks the scenarios rather than the connected list: true as soon as any scenario reports the
	 * device connected.
	 */
	public synchronized boolean isDeviceUsed(PeerDevice device)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "isDeviceUsed(): ");
		boolean retVal = false;
		
		for(Iterator<ConnectionScenario> it = m_scenarios.iterator(); it.hasNext(); )
		{
			ConnectionScenario scenario = it.next();
			if(scenario.isDeviceConnected(device))
			{
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}

	/**
	 * Replaces the favorite list with whatever the serializer returns for the key, passing an
	 * empty list along with it; with no serializer the list is left unchanged.
	 */
	public void loadFavoriteDevices()
	{
		if(m_serializer != null)
		{
			ArrayList<PeerDevice> favoriteList = new ArrayList<PeerDevice>();
			m_favoriteDevices = (ArrayList<PeerDevice>)m_serializer.loadObjectS(KEY_FAVORITE_DEVICES, favoriteList);
		}
	}
	
	public void notifyDeviceConnectFailed(PeerDevice device, EConnectionResult result)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyDeviceConnectFailed(): ");
		List<IDeviceStatusNotification> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<IDeviceStatusNotification>(m_notifications);
		}
		for(Iterator<IDeviceStatusNotification> it = notifyList.iterator(); it.hasNext(); )
		{
			IDeviceStatusNotification notify = it.next();
			notify.onDeviceConnectFailed(device, result);
		}
	}
	
	/**
	 * Every listener is called, but only the last listener's answer is returned. For example,
	 * answers false then true give true; no listeners give true.
	 */
	public boolean notifyDeviceConnected(PeerDevice device, IMCSDataLayer layer)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyDeviceConnected(): [" + device.getName() + "]");
		List<IDeviceStatusNotification> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<IDeviceStatusNotification>(m_notifications);
		}
		boolean retVal = true;

		for(Iterator<IDeviceStatusNotification> it = notifyList.iterator(); it.hasNext(); )
		{
			IDeviceStatusNotification notify = it.next();
			retVal = notify.onDeviceConnected(device, layer);
		}
		
		return retVal;
	}
	
	/**
	 * Unlike notifyDeviceConnected, any false answer makes the result false, yet every listener is
	 * still called; no listeners give true.
	 */
	public boolean notifyDeviceFound(PeerDevice device)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyDeviceFound(): ");
		List<IDeviceScanningNotification> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<IDeviceScanningNotification>(m_scanningNotifications);
		}
		boolean retVal = true;
		
		for(Iterator<IDeviceScanningNotification> it = notifyList.iterator(); it.hasNext(); )
		{
			IDeviceScanningNotification notify = it.next();
			boolean rc = notify.onDeviceFound(device);
			if(rc == false)
			{
				retVal = false; 
			}
		}
		
		return retVal;		
	}
	
	public void notifyDeviceLost(PeerDevice device)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyDeviceLost(): ");
		List<IDeviceScanningNotification> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<IDeviceScanningNotification>(m_scanningNotifications);
		}
		
		for(Iterator<IDeviceScanningNotification> it = notifyList.iterator(); it.hasNext(); )
		{
			IDeviceScanningNotification notify = it.next();
			notify.onDeviceLost(device);
		}
	}

	public boolean notifyDeviceScanningBegin(String connMethodID)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyDeviceScanningBegin(): ");
		List<IDeviceScanningNotification> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<IDeviceScanningNotification>(m_scanningNotifications);
		}
		boolean retVal = true;
		
		for(Iterator<IDeviceScanningNotification> it = notifyList.iterator(); it.hasNext(); )
		{
			IDeviceScanningNotification notify = it.next();
			boolean rc = notify.onDeviceScanningBegin(connMethodID);
			if(rc == false)
			{
				retVal = false; 
			}
		}
		
		return retVal;
	}
	
	public void notifyDeviceScanningEnd(String connMethodID)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyDeviceScanningEnd(): ");
		List<IDeviceScanningNotification> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<IDeviceScanningNotification>(m_scanningNotifications);
		}
		
		for(Iterator<IDeviceScanningNotification> it = notifyList.iterator(); it.hasNext(); )
		{
			IDeviceScanningNotification notify = it.next();
			notify.onDeviceScanningEnd(connMethodID);
		}
	}
	
	/**
	 * As in notifyDeviceConnected, the last listener's answer alone is returned.
	 */
	public boolean notifyFavoriteDeviceAvailable(PeerDevice device)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "notifyFavoriteDeviceAvailable(): [" + device.getName() + "]");
		List<IDeviceStatusNotification> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<IDeviceStatusNotification>(m_notifications);
		}
		boolean retVal = true;
		
		for(Iterator<IDeviceStatusNotification> it = notifyList.iterator(); it.hasNext(); )
		{
			IDeviceStatusNotification notify = it.next();
			retVal = notify.onFavoriteDeviceAvailable(device);
		}
		
		return retVal;
	}
	
	/**
	 * Scenarios are told first, then the status listeners.
	 */
	@Override
	public void onDeviceConnectFailed(ConnectionMethod connMethod, PeerDevice device, EConnectionResult result)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "onDeviceConnectFailed(): [" + device.getName() + "] on [" + connMethod.getDisplayName() + "]");
		
		List<ConnectionScenario> notifyList;
		synchronized(this)
		{
			notifyList = new ArrayList<ConnectionScenario>(m_scenarios);
		}
		for(Iterator<ConnectionScenario> it = notifyList.iterator(); it.hasNext(); )
		{
			ConnectionScenario scenario = it.next();
			scenario.onDeviceConnectFailed(connMethod, device, result);
		}
		
		notifyDeviceConnectFailed(device, result);
	}
	
	/**
	 * The device is inserted at the front before anyone is told, so scenarios and listeners
	 * already see it as the priority device. The result is the last status listener's answer;
	 * scenario results are ignored.
	 */
	@Override
	public boolean onDeviceConnected(ConnectionMethod connMethod, PeerDevice device, IMCSDataLayer layer)
	{
		boolean retVal = true;
		MCSLogger.log(ELogType.eDebug, TAG, "onDeviceConnected(): [" + device.getName() + "] on [" + connMethod.getDisplayName() + "]");
		List<ConnectionScenario> notifyList;
		synchronized(this)
		{
			// the newly connected device becomes the priority device
			m_connectedDevices.add(0, device);							
			notifyList = new ArrayList<ConnectionScenario>(m_scenarios);
		}
		
		for(Iterator<ConnectionScenario> it = notifyList.iterator(); it.hasNext(); )
		{
			ConnectionScenario scenario = it.next();
			scenario.onDeviceConnected(connMethod, device, layer);
		}
		
		retVal = notifyDeviceConnected(device, layer);
		
		return retVal;
	}
	
	@Override
	public void onDeviceDisconnected(ConnectionMethod connMethod,
			PeerDevice device) {
		MCSLogger.log(ELogType.eDebug, TAG,
				"onDeviceDisconnected(): [" + device.getName() + "] on ["
						+ connMethod.getDisplayName() + "]");

		List<ConnectionScenario> notifyList;
		boolean bWasPriority;
		synchronized (this) {
			// Checked before the removal, since afterwards index 0 would hold the next device.
			// Example: with [A, B], A disconnecting gives true and leaves [B]; B disconnecting
			// gives false.
			bWasPriority = (m_connectedDevices.size() > 0 && m_connectedDevices
					.get(0).equals(device));
			notifyList = new ArrayList<ConnectionScenario>(m_scenarios);
			// List.remove drops only the first entry equal to the device.
			m_connectedDevices.remove(device);
		}

		for (Iterator<ConnectionScenario> it = notifyList.iterator(); it
				.hasNext();) {
			ConnectionScenario scenario = it.next();
			scenario.onDeviceDisconnected(connMethod, device);
		}

		notifyDeviceDisconnected(device);

		// if the priority device went away, announce the next connected one
		PeerDevice dev = bWasPriority ? getPriorityConnectedDevice() : null;
		if (dev != null) {

			ConnectionMethod cm = getConnectionMethod(dev
					.getConnectionMethodID());
			// B is re-announced only if its method still reports it connected and returns a data
			// layer; otherwise listeners hear of no replacement.
			if (cm != null && cm.isConnected(dev)) {
				IMCSDataLayer layer = cm.getLayer(dev);
				if (layer != null) {
					notifyDeviceConnected(dev, layer);
				}
			}
		}
	}
	
	/**
	 * The reporting method is ignored; handling is identical to the single-argument form.
	 */
	public void onDeviceFound(ConnectionMethod connMethod, PeerDevice device)
	{
		onDeviceFound(device);
	}
	
	/**
	 * Each report is appended to the available list. The result combines the scanning listeners'
	 * answers with, for a known favorite, the favorite-available answer. For example, scanning
	 * listeners true and favorite listener false give false.
	 */
	@Override
	public boolean onDeviceFound(PeerDevice device)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "onDeviceFound(): [" + device.getName() + "]");
		boolean retVal = false;
		
		List<PeerDevice> favoriteList;
		synchronized(this)
		{
			m_availableDevices.add(device);
			favoriteList = new ArrayList<PeerDevice>(m_favoriteDevices);
		}
		
		retVal = notifyDeviceFound(device);
		// Favorites are matched by equals against a snapshot taken under the lock.
		boolean isFavorite = favoriteList.contains(device);
		if(isFavorite)
		{
			device.setFavorite(true);
			if(!notifyFavoriteDeviceAvailable(device))
			{
				retVal = false;
			}
		}
		else if(device.isFavorite())
		{
			synchronized (this) {
				m_favoriteDevices.add(device);			
			}
		}
		
		return retVal;
	}
	
	@Override
	public void onDeviceLost(PeerDevice device)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "onDeviceLost(): [" + device.getName() + "]");
		synchronized (this) {
			m_availableDevices.remove(device);
		}
		
		notifyDeviceLost(device);
	}
	
	/**
	 * Forwards to the scanning listeners and returns their combined answer.
	 */
	@Override
	public boolean onDeviceScanningBegin(String connMethodID)
	{
		return notifyDeviceScanningBegin(connMethodID);
	}

	@Override
	public void onDeviceScanningEnd(String connMethodID)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "onDeviceScanningEnd(): connMethod=[" + connMethodID + "]");
		notifyDeviceScanningEnd(connMethodID);
	}
	
	/**
	 * Ignores null and any method whose ID is already registered; this manager becomes the
	 * callback target. Priorities are numbered only by start, so a method added afterwards is not
	 * numbered by it.
	 */
	public boolean registerConnectionMethod(ConnectionMethod connMethod)
	{
		boolean retVal = false;
		
		if(connMethod != null)
		{
			ConnectionMethod checkMethod = getConnectionMethod(connMethod.getConnectionMethodID());
			if(checkMethod == null)
			{
				MCSLogger.log(ELogType.eDebug, TAG, "registerConnectionMethod(): [" + connMethod.getDisplayName() + "]");
				m_connectionMethods.add(connMethod);
				connMethod.setNotification(this);
				retVal = true;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Remove-then-add keeps each listener at most once and moves a re-registered one to the end.
	 */
	public void registerNotification(IDeviceStatusNotification notification)
	{
		if(notification != null)
		{
			synchronized (this) {
				m_notifications.remove(notification);
				m_notifications.add(notification);				
			}

		}
	}
	
	public synchronized void registerScanningNotification(IDeviceScanningNotification notification)
	{
		if(notification != null)
		{
			m_scanningNotifications.remove(notification);
			m_scanningNotifications.add(notification);
		}
	}	
	
	public synchronized boolean removeScenario(ConnectionScenario scenario)
	{
		return m_scenarios.remove(scenario);
	}

	/**
	 * Each pass runs a full scan over every method and tries the sorted devices until
	 * connectDevice returns true. The stop flag is checked only after the one-second sleep, so at
	 * least one pass always runs. An interrupt during the sleep ends the loop, and finally clears
	 * the started flag so startAutoConnect can launch again.
	 */
	public void runAutoConnect() throws InterruptedException
    {
        try
        {
        	setIsThreadStarted(true);
        	do
		    {

				List<PeerDevice> devices = scanDevices(null, false);
				// try the devices in priority order until one connects
		        while (!devices.isEmpty())
		        {
		            PeerDevice device = devices.remove(0);
		            // connectDevice returns true for an already connected device, so a connected
		            // device at the top ends the pass without trying the rest.
		            boolean forceConnect = connectDevice(device);
		            if(forceConnect)
		            {
		            	break;
		            }
		        }
		        Thread.sleep(1000);

		    } while (isStopRequested() == false );
        }
        finally
        {
        	setIsThreadStarted(false);
        }
    }

	/**
	 * Does nothing without a serializer.
	 */
	public void saveFavoriteDevices()
	{
		if(m_serializer != null)
		{
			m_serializer.saveObject(m_favoriteDevices, KEY_FAVORITE_DEVICES);
		}
	}

	/**
	 * With previouslyUsedOnly the favorites are filtered without scanning. Otherwise the available
	 * list is cleared, each matching method scans, and whatever onDeviceFound added by the time
	 * the loop ends is returned; devices reported later are not in this result.
	 */
	public List<PeerDevice> scanDevices(String connMethodID, boolean previouslyUsedOnly)
	{
		MCSLogger.log(ELogType.eDebug, TAG, "scanDevices(): [" + connMethodID + "]" + " favouriteOnly=" + previouslyUsedOnly);
		ArrayList<PeerDevice> retVal = new ArrayList<PeerDevice>();

		// Null, empty or all-whitespace IDs select every method.
		boolean anyMethod = (connMethodID == null || connMethodID.trim().length() == 0);
		
		if(previouslyUsedOnly == true)
		{
			synchronized (this) {
			for(Iterator<PeerDevice> it = m_favoriteDevices.iterator(); it.hasNext(); )
			{
				PeerDevice next = it.next();
				boolean add = (anyMethod == true || next.getConnectionMethodID().equals(connMethodID));
				if(add == true)
				{
					retVal.add(next);
				}
			}
			}
		}
		else		
		{
			synchronized (this) {
				m_availableDevices.clear();				
			}

			for(Iterator<ConnectionMethod> methodIt = m_connectionMethods.iterator(); methodIt.hasNext(); )
			{
				ConnectionMethod connMethod = methodIt.next();
				boolean scan = (anyMethod == true || connMethod.getConnectionMethodID().equals(connMethodID));
				if(scan == true)
				{
					connMethod.scanDevices(this, false);					
				}
			}
			
			synchronized (this) {
				retVal.addAll(m_availableDevices);				
			}

		}
		
		// higher priority connection methods first, nulls last
		Collections.sort(retVal, new Comparator<PeerDevice>() {
		    @Override
		    public int compare(PeerDevice d1, PeerDevice d2) {
		       if ( d1 == null  ) {
		    	   return d2 == null ? 0 : 1;
		       }
		       else if ( d2 == null ) {
		    	   return -1;
		       }
		       
		    	
		       ConnectionMethod m1 = getConnectionMethod(d1.getConnectionMethodID());
		       ConnectionMethod m2 = getConnectionMethod(d2.getConnectionMethodID());
		       // Devices whose method is not registered get -1 and sort after any method numbered
		       // by start. Example: d1 with priority 0 and d2 with 1 give 1 - 0 = 1, so d2 sorts
		       // first.
		       int p1 = (m1 == null) ? -1 : m1.getPriority();
		       int p2 = (m2 == null) ? -1 : m2.getPriority();
		       return p2-p1;
		    }
		});
		
		return retVal;
	}
	
	/**
	 * Every scenario is asked, because | does not short-circuit; true if any scenario accepted the
	 * device.
	 */
	public boolean setNewActiveDevice(PeerDevice newActive)
	{
		boolean retVal = false;
		
		List<ConnectionScenario> scenarios;
		synchronized(this)
		{
			scenarios = new ArrayList<ConnectionScenario>(m_scenarios);
		}
		for(Iterator<ConnectionScenario> it = scenarios.iterator(); it.hasNext(); )
		{
			ConnectionScenario scenario = it.next();
			boolean rc = scenario.setNewActiveDevice(newActive);
			retVal = retVal | rc;
		}
		
		return retVal;
	}
	
	/**
	 * No effect unless the device is connected; if another thread removed it between the check and
	 * the lock, remove returns false and nothing is reinserted.
	 */
	public void setPriorityConnectedDevice(PeerDevice priorityDevice) {
		if ( isDeviceConnected(priorityDevice) ) {
			synchronized(this) {
				if (m_connectedDevices.remove(priorityDevice)) {
					m_connectedDevices.add(0, priorityDevice);
				}
			}
		}
	}
	
	public void setSerializer(ISerializer standardSerializer)
	{
		m_serializer = standardSerializer;
	}

	/**
	 * Example: methods [A, B, C] with B unavailable give A priority 0, C priority 1, and B is
	 * removed. Because of &&, start is not called on an unavailable method. Removal waits until
	 * the loop ends, so the list is not changed while it is being iterated.
	 */
	public synchronized void start()
	{
		int nextPriority = 0;
		
		ArrayList<ConnectionMethod> methodsToRemove = new ArrayList<ConnectionMethod>(); 
		for(Iterator<ConnectionMethod> it = m_connectionMethods.iterator(); it.hasNext(); )
		{
			ConnectionMethod connMethod = it.next();
			boolean started = connMethod.isAvailable() && connMethod.start();

			if (started) {
				connMethod.setPriority(nextPriority++);
			} else {
				methodsToRemove.add(connMethod);
			}
		}
		
		m_connectionMethods.removeAll(methodsToRemove);
		loadFavoriteDevices();
	}

	/**
	 * The started flag is set before the thread is created, so a second call made before the
	 * thread runs still returns false.
	 */
	public synchronized boolean startAutoConnect()
	{
		boolean isThreadStarted = isThreadStarted();
		MCSLogger.log(ELogType.eDebug, TAG, "startAutoConnect(): ");
        if (isThreadStarted )
        {
			return false;
        }
		
		setIsStopRequested(false);
        setIsThreadStarted(true);

		new Thread()
		{

			@Override
			public void run()
			{
				setName("ConnectionManager_AutoConnectThread");
                try
                {
                	MCSLogger.log(TAG, "AutoConnectThread START");
                	 runAutoConnect();
                }
                catch (InterruptedException e)
                {
                	MCSLogger.log(TAG, "AutoConnectThread interrupted!");
                }
                finally
                {
                	MCSLogger.log(TAG, "AutoConnectThread STOP");
                }
			}
		}.start();

		return true;
	
	}
	
	/**
	 * Only sets the flag; the thread finishes its current pass and sleep before exiting and is not
	 * interrupted.
	 */
	public void stopAutoConnect()
	{
		setIsStopRequested(true);
    }

	/**
	 * Saves favorites, stops every registered method and requests the auto-connect stop without
	 * waiting for the thread to end.
	 */
	public synchronized void terminate()
	{
		MCSLogger.log(ELogType.eDebug, TAG, "terminate(): ");
		saveFavoriteDevices();
		
		for(Iterator<ConnectionMethod> it = m_connectionMethods.iterator(); it.hasNext(); )
		{
			ConnectionMethod connMethod = it.next();
			connMethod.stop();
		}

		stopAutoConnect();
	}
	
	/**
	 * The callback target is cleared first, so the method stops reporting to this manager before
	 * it leaves the list.
	 */
	public void unregisterConnectionMethod(ConnectionMethod connMethod)

	{
		if(connMethod != null)
		{
			MCSLogger.log(ELogType.eDebug, TAG, "unregisterConnectionMethod(): [" + connMethod.getDisplayName() + "]");
			connMethod.setNotification(null);
			synchronized (this) {
				m_connectionMethods.remove(connMethod);
			}
		}
	
	}
	
	public synchronized void unregisterNotification(IDeviceStatusNotification notification)
	{
		m_notifications.remove(notification);

	}

	public synchronized void unregisterScanningNotification(IDeviceScanningNotification notification)
	{
		m_scanningNotifications.remove(notification);
		
	}

	
	
}
