package com.solrelio.mcs.usbhost.android;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.logger.MCSLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports only USB devices that have permission and are already in accessory mode. It tracks one
 * active data layer, kept in m_dataLayer.
 */
public class ConnectionMethodAOA extends ConnectionMethod implements AOAListener.IUsbAccessoryNotification
{
	private static final String TAG = ConnectionMethodAOA.class.getSimpleName();
	public static final String ID = "USB";
	private static final String SYSTEM_NAME = "USB";
	private final Context m_context;
	/**
	 * Snapshot of the listener's devices from the last update. It is compared against the next
	 * update to find devices that went away.
	 */
	private List<UsbAddress> m_availableDevices = new ArrayList<UsbAddress>();
	
	private IMCSDataLayer m_dataLayer;
	
	// constants that indicate the current connection state
	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_LISTEN = 1;     // now listening for incoming connections
	@Deprecated
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	@Deprecated
	public static final int STATE_CONNECTED = 3;  // now configured for USB communication
	
    private int m_state = STATE_NONE;
    
    private AOAListener m_listener;
	
    /**
     * Connection states, in the same order as the STATE_ constants.
     */
    public enum State
    {
    	None, // Equivalent to {@link #STATE_NONE}
    	Listening, // Equivalent to {@link #STATE_LISTEN}
    	@Deprecated Connecting, // Equivalent to {@link #STATE_CONNECTING}
    	@Deprecated Connected // Equivalent to {@link #STATE_CONNECTED}
    }
    
	/**
	 * Constructor. Prepares a new AOA session.
	 *
	 * @param context
	 *            The UI Activity Context
	 */
	public ConnectionMethodAOA(Context context)
	{
		this(context, "Example Vendor Corp.", "weblinkClient", "1.0", "WebLink Client", "http://www.vendor.example/WL", "0123456789");
	}

	/**
	 * Constructor. Prepares a new AOA session.
	 * 
	 * @param context
	 *            The UI Activity Context
	 * @param aoaManufacturer
	 *            The AOA Manufacturer identifier. This value must only match
	 *            what the connecting Android device is looking for
	 * @param aoaModel
	 *            The AOA Model identifier. This value must match what the
	 *            connecting Android device is looking for
	 * @param aoaVersion
	 *            The AOA Version that we support. This value must match what
	 *            the connecting Android device is looking for
	 */
	public ConnectionMethodAOA(Context context,
			String aoaManufacturer, String aoaModel,
			String aoaVersion, String aoaDescription,
			String aoaURI, String aoaSerial)
	{
		m_context = context;
		
		// Make sure the context is valid
		if(m_context == null)
			throw new RuntimeException("Context cannot be null!");
		
		// Create the listener
		try
		{
			// If this throws, m_listener stays null and start() returns false.
			m_listener = new AOAListener(context, aoaManufacturer, aoaModel,
					aoaDescription, aoaVersion, aoaURI, aoaSerial);
		}
		catch(Throwable t)
		{
			MCSLogger.log(TAG, "Error connecting to the UsbManager! The AOA connection will not work! See details below...");
			MCSLogger.log(TAG, t.toString());
		}
	}
	
	private static final String 
		DEFAULT_AOA_MANUFACTURER = "Example Vendor Corp.",
		DEFAULT_AOA_MODEL = "weblinkClient",
		DEFAULT_AOA_VERSION = "1.0",
		DEFAULT_AOA_DESCRIPTION = "WebLink Client",
		DEFAULT_AOA_URL = "http://www.vendor.example/WL",
		DEFAULT_AOA_SERIAL = "0123456789";

	public void addDeviceClass(int clazz, int subclass, int protocol)
	{
		if (m_listener != null)
			m_listener.addDeviceClass(clazz, subclass, protocol);
	}
	
	public void disallowDevice(int vendorId, int productId)
	{
		if (m_listener != null)
			m_listener.disallowDevice(vendorId, productId);
	}

	@Override
	public String getConnectionMethodID()
	{
		return ID;
	}
	
	@Override
	public String getSystemName()
	{
		return SYSTEM_NAME;
	}
	
	@Override
	public boolean isAvailable()
	{
		return true;
	}
	
	@Override
	public PeerDevice getDeviceForAddress(IMCSConnectionAddress address)
	{
		return null;
	}
	
	@Override
	public boolean scanDevices(IDeviceScanningNotification callback, boolean forceScan)
	{
		// A null callback, or one that declines the scan start, returns false without calling
		// onDeviceScanningEnd.
		if (callback != null && callback.onDeviceScanningBegin(getConnectionMethodID()))
		{
			List<UsbAddress> addresses;
			synchronized(this)
			{
				// Copied under the lock so the callbacks run without holding this object's
				// monitor.
				addresses = new ArrayList<UsbAddress>(m_availableDevices);
			}
			
			for(UsbAddress address : addresses)
			{
				if (address.hasPermission() && address.isAOADevice())
					callback.onDeviceFound(getPeerDevice(address));
			}
			
			callback.onDeviceScanningEnd(getConnectionMethodID());
			return true;
		}
		
		return false;
	}

	@Override
	public boolean stopScan()
	{
    	return true;
	}
	
	@Override
	public boolean connectDevice(PeerDevice device)
	{
		// Looks the device up in the listener's current list, not in the m_availableDevices
		// snapshot.
		UsbAddress usb = findAccessoryForDevice(device);
		
		if( usb!=null && usb.hasPermission() && usb.isAOADevice())
		{
        	MCSLogger.log(TAG, "Connecting to "+device.getName());
    		return connectUsb(usb);
		}
		else
		{
        	MCSLogger.log(TAG, "UsbAccessory for device "+device.getName()+" not found! ");
			return false;
		}
	}
	
	@Override
	public boolean disconnectDevice(PeerDevice device)
	{
		return removeConnection(device);
	}
	
	@Override
	public boolean authorizeDevice(PeerDevice device, String readableKey)
	{
		// Any device of this method's ID is accepted. readableKey is not checked.
		return device.getConnectionMethodID().equals(getConnectionMethodID());
	}
	
	@Override
	public boolean deauthorizeDevice(PeerDevice device)
	{
		return device.getConnectionMethodID().equals(getConnectionMethodID());
	}
	
	private PeerDevice getPeerDevice(UsbAddress usb)
	{
    	PeerDevice device = new PeerDevice();
    	UsbDevice usbDevice = usb.getDevice();
    	
    	// Name and address are both the USB device name, which findAccessoryForDevice matches on.
    	device.setName(usbDevice.getDeviceName());
    	device.setAddress(usbDevice.getDeviceName());
    	device.setConnMethodID(getConnectionMethodID());
    	device.setAuthorized(usb.hasPermission());
    	return device;
	}
	
	private UsbAddress findAccessoryForDevice(PeerDevice device)
	{
		UsbAddress usb = null;
		if (m_listener == null)
			return null;
		
		synchronized (this)
		{
			List<UsbAddress> addresses = m_listener.getUSBDevices();
			for( UsbAddress addr : addresses)
			{
				// The peer device address is the USB device name
				if( device.getAddress().compareTo(addr.getDevice().getDeviceName()) == 0)
				{
					usb = addr;
					break;
				}
			}
		}
		return usb;
	}
	
	public synchronized int getState()
	{
		return m_state;
	}
	
    /**
     * Writes a log entry and sets the new state.
     * 
     * @param state The new state of Connection
     */
	private synchronized void setState(int state) 
	{
		// Both the old and new state index State.values(). A value outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		MCSLogger.log(TAG, "setState() " + State.values()[m_state].name() + " -> " + State.values()[state].name());
		m_state = state;
	}

	/**
	 * Start the ConnectMethod. Specifically start AOA server mode.
	 */
	@Override
	public synchronized boolean start()
	{
		MCSLogger.log(TAG, "START");

		// Close any existing data layer
		if (m_dataLayer != null)
		{
			MCSLogger.log(TAG, "Warning! connection method start is stopping an existing data layer!");
			m_dataLayer.closeConnection();
			m_dataLayer = null;
		}

		if(m_listener != null)
		{
			m_listener.registerUsbAccessoryNotificationListener(this);
			
			m_listener.registerUsbReceiver(m_context);
			// The state moves to LISTEN only when the server scan starts.
			if(m_listener.startServerScan())
			{
				setState(STATE_LISTEN);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onUsbAccessoryUpdate()
	{
		synchronized (this)
		{
			List<UsbAddress> addresses = m_listener.getUSBDevices();
			
			// Check if any of the old addresses are missing in the new ones and disconnect them
			m_availableDevices.removeAll(addresses);
			for (UsbAddress usb : m_availableDevices)
				disconnectDevice(getPeerDevice(usb));
			
			m_availableDevices.clear();
			m_availableDevices.addAll(addresses); // update the list of current devices
			
			for (UsbAddress usb : addresses)
			{
				// Permission is requested at most once per device: never while a request is
				// pending or after it was rejected. A device with permission that is not yet in
				// accessory mode is configured instead.
				if (!usb.hasPermission() && !m_listener.isPermissionRequested(usb) && !m_listener.isRejected(usb))
					m_listener.requestPermission(m_context, usb);
				else if (usb.hasPermission() && !usb.isAOADevice()) // See if the device is set to AOA
					m_listener.configureUsbDevice(usb);
			}
		}
	}
	
	/**
	 * Connect to a UsbAccessory
	 * 
	 * @param usbAddress the address of the USB device to connect to
	 */
	private boolean connectUsb(UsbAddress usbAddress)
	{
		AOALayer layer = null;
		if (usbAddress != null)
		{
			MCSLogger.log(TAG, "Opening connection to " + usbAddress.getDevice().getDeviceName());
			layer = new AOALayer();
			// The previous layer is replaced only after the new one connects, so a failed attempt
			// keeps the existing connection.
			if (layer.connect(usbAddress))
			{
				IMCSDataLayer oldLayer;
				synchronized (this)
				{
					oldLayer = m_dataLayer;
					m_dataLayer = layer;
				}
				if (oldLayer != null)
					removeConnection(oldLayer);
				
				MCSLogger.log(TAG, "USB layers attached! =" + usbAddress);
				addConnection(getPeerDevice(usbAddress), layer);
				return true;
			}
		}
		return false;
	}
	
	public void onConnectionFailed(UsbAddress usb)
	{
		// Goes back to listening so later devices can still connect.
		setState(STATE_LISTEN);
		
		super.onConnectFailed(getPeerDevice(usb));
	}

	/**
	 * Stop all threads
	 */
	@Override
	public synchronized void stop()
	{
		MCSLogger.log(TAG, "END");

		if (m_dataLayer != null)
		{
			removeConnection(m_dataLayer);
			m_dataLayer = null;
		}

		if (m_listener != null) 
		{
			m_listener.stopServerScan();
			m_listener.unregisterUsbAccessoryNotificationListener(this);
			m_listener.unregisterUsbReceiver(m_context);
		}
		setState(STATE_NONE);
    }
	
	/**
	 * Disconnect the currently active connection
	 */
	@Deprecated
	public synchronized void disconnect()
	{
		MCSLogger.log(TAG, "disconnect()");
		if(m_dataLayer != null)
		{
			removeConnection(m_dataLayer);
			m_dataLayer = null;
		}
	}
}
