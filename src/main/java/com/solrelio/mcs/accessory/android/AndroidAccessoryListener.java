package com.solrelio.mcs.accessory.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.logger.android.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * AndroidAccessoryListener provides pluggable detector of accessories attached
 * to the host device.
 */
public class AndroidAccessoryListener {

	// Debug Logging Controls
	private static final boolean DEBUG = true;

	private static final String TAG = "AndroidAccessoryListener";

	/**
	 * Pending Android intent request to allow access to connected accessory.
	 */
	public static final String ACTION_USB_PERMISSION_REQUEST_RESULT = "com.solrelio.weblink.USBPERMISSION";
	
	/**
	 *  Pending Android intent notification for an attached accessory.
	 */
	public static final String ACTION_USB_ACCESSORY_ATTACHED = "com.solrelio.weblink.ACTION_USB_ACCESSORY_ATTACHED";

	/**
	 * Private list of filters to match attached accessories.
	 */
	private List<AndroidAccessoryFilter> m_filterList;

	/**
	 * Private list of connected devices.
	 */
	private List<AndroidAccessoryPeerDevice> m_connectedDevices;

	/**
	 * Private list of PendingIntents.
	 */
	private Map<String, PendingIntent> m_pendingIntents;

	/**
	 * Private list of devices whose permission request was denied.
	 */
	private List<AndroidAccessoryPeerDevice> m_rejectedDevices;

	/**
	 * Context of the application
	 */
	private Context m_context;

	/**
	 * Usb Manager
	 */
	private UsbManager m_usbManager;

	/**
	 * Whether the listener's receivers are registered.
	 */
	private boolean m_started;

	/**
	 * The notification callback interface that receives accessory attached/detached events.
	 */
	private IAndroidAccessoryNotification m_notification;

	/**
	 *  The notification callback interface that receives accessory attached/detached events.
	 */
	public interface IAndroidAccessoryNotification {
		void onAccessoryAttached(AndroidAccessoryPeerDevice accessoryPeer);
		void onAccessoryDetached(AndroidAccessoryPeerDevice accessoryPeer);
		void onAccessoryPermissionGranted(AndroidAccessoryPeerDevice accessoryPeer);
	}

	/**
	 * Compare string. An empty or null filter value matches anything.
	 */
	private boolean compareString(String deviceValue, String filterValue) {
		// A null or empty filter value is a wildcard, so a filter model of "" matches any model.
		return (filterValue == null || filterValue.isEmpty() || (filterValue.equals(deviceValue)));
	}

	/**
	 * Construct a new AndroidAccessoryPeerDevice object.
	 */
	private AndroidAccessoryPeerDevice getAndroidAccessoryPeerDevice(
			UsbAccessory accessory) {
		AndroidAccessoryPeerDevice peer = new AndroidAccessoryPeerDevice();
		peer.setProperties(accessory.getManufacturer(),
				accessory.getDescription(), accessory.getModel(),
				accessory.getUri(), accessory.getVersion());

		return peer;
	}

	/**
	 * Match an Android Peer Device to an Android Accessory Filter.
	 */
	private boolean matchFilter(AndroidAccessoryFilter filter,
			AndroidAccessoryPeerDevice device) {
		// All five properties must pass for the filter to match. The device URI is compared with
		// the filter's getURL() value.
		return compareString(device.getManufacturer(), filter.getManufacturer()) 
				&& compareString(device.getDescription(), filter.getDescription()) 
				&& compareString(device.getModel(), filter.getModel()) 
				&& compareString(device.getUri(), filter.getURL()) 
				&& compareString(device.getVersion(), filter.getVersion());
	}
	
	/**
	 * Check whether the accessory is currently attached according to the USB service.
	 */
	private boolean isAccessoryAttached(UsbAccessory accessory) {
		if (accessory == null || m_usbManager == null) {
			return false;
		}
		// A null accessory list is treated the same as no accessory attached.
		UsbAccessory[] accessories = m_usbManager.getAccessoryList();
		if (accessories != null) {
			for (UsbAccessory attached : accessories) {
				if (accessory.equals(attached)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Match a list of filter objects.
	 */
	private boolean matchFilters(AndroidAccessoryPeerDevice device) {
		// The first matching filter is enough. An empty filter list matches no accessory.
		boolean accessoryMatched = false;
		for (Iterator<AndroidAccessoryFilter> it = m_filterList.iterator(); it
				.hasNext();) {
			AndroidAccessoryFilter filter = it.next();
			if (matchFilter(filter, device)) {
				accessoryMatched = true;
				break;
			}
		}

		return accessoryMatched;
	}

	private final BroadcastReceiver m_accessoryPermissionRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (AndroidAccessoryListener.this) {
				if (ACTION_USB_PERMISSION_REQUEST_RESULT.equals(intent
						.getAction())) {

					MCSLogger.log(TAG, 
							"onReceive(): ACTION_USB_PERMISSION_REQUEST_RESULT intent received.");

					final UsbAccessory accessory = intent
							.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);


					if (accessory != null) {
						AndroidAccessoryPeerDevice device = getAndroidAccessoryPeerDevice(accessory);

						// The pending entry is dropped whether permission was granted or denied,
						// so a later attach of the same accessory can request permission again.
						// Entries are keyed by accessory.toString().
						m_pendingIntents.remove(accessory.toString());

						// Permission counts as granted only when the broadcast extra and a fresh
						// check against the USB service both agree. Otherwise the device goes to
						// the rejected list.
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
								&& hasPermission(accessory)) {
							MCSLogger.log(TAG, "Permission granted for accessory: " + accessory);
							notifyForOnAccessoryPermissionGranted(device);
						} else {
							String msg = "Permission denied for accessory: " + accessory;
							MCSLogger.log(TAG,  msg);
							m_rejectedDevices.add(device);
						}
					}
				}
			}
		}
	};
	
	private final BroadcastReceiver m_accessoryAttachedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (AndroidAccessoryListener.this) {
				if (ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction())) {
					final UsbAccessory accessory = intent
							.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

					// This drops attach broadcasts for accessories the USB service no longer
					// lists, for example one unplugged before the broadcast was handled. It also
					// covers a null accessory extra.
					if (!isAccessoryAttached(accessory)) {
						MCSLogger.log(TAG, "Accessory not attached: " + accessory);
						return;
					}

					final AndroidAccessoryPeerDevice device = getAndroidAccessoryPeerDevice(accessory);
					
					// contains() uses property equality, so attaching the same accessory again
					// does not add a second entry.
					if(!m_connectedDevices.contains(device))
					{
						//Add the device to connected devices list
						m_connectedDevices.add(device);
					}

					if (matchFilters(device)) {
						String message = "Attached accessory matched: " + accessory;
						MCSLogger.log(TAG,  message);
						
						// Without permission, and with no request pending, a request is made and
						// the attached callback is not sent now. The client hears about the
						// accessory through onAccessoryPermissionGranted. In every other case,
						// including a request still pending, onAccessoryAttached is sent.
						if(!hasPermission(accessory) && !isPermissionRequested(accessory))
						{
							requestPermission(accessory);
						}
						else
						{
							notifyForOnAccessoryAttached(device);
						}

					} else {
						String message = "Attached accessory NOT matched: " + accessory;
						MCSLogger.log(TAG,  message);
					}
				}
			}
		}
	};
	
	private final BroadcastReceiver m_accessoryDetachedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (AndroidAccessoryListener.this) {
				if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction())) {

					MCSLogger.log(TAG, 
							"onReceive(): ACTION_USB_ACCESSORY_DETACHED intent received.");

					final UsbAccessory accessory = intent
							.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

					final AndroidAccessoryPeerDevice device = getAndroidAccessoryPeerDevice(accessory);

					// A fresh peer object is built here, so remove() finds the stored entry by
					// property equality. Only devices still in the connected list produce a
					// detached callback.
					if(m_connectedDevices.remove(device))
					{
						notifyForOnAccessoryDetached(device);
					}
				}
			}
		}
	};

	/**
	 * Constructor without an initial filter.
	 * @param context
	 *            Application context.
	 */
	public AndroidAccessoryListener(Context context) {
		m_context = context;
		if (m_context == null) {
			throw new IllegalArgumentException("UsbManager cannot be null");
		}

		m_filterList = new ArrayList<AndroidAccessoryFilter>();
		m_connectedDevices = new ArrayList<AndroidAccessoryPeerDevice>();
		m_pendingIntents = new HashMap<String,PendingIntent>();
		m_rejectedDevices = new ArrayList<AndroidAccessoryPeerDevice>();

		// m_usbManager may be null. The methods below then report no permission and no attached
		// accessory.
		m_usbManager = (UsbManager) m_context
				.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Create a new AndroidAccessoryListener object with one filter built from the given values.
	 * Null values are replaced by empty strings.
	 * @param context	Application context.
	 * @param manufacturer	Accessory's manufacturer.
	 * @param description	Accessory's description.
	 * @param model	Accessory's model.
	 * @param uri	Accessory's uri.
	 * @param version	Accessory's version.
	 * @param url	Accessory's url.
	 */
	public AndroidAccessoryListener(Context context, String manufacturer,
			String description, String model, String uri, String version,
			String url) {

		// Nulls become empty strings, which compareString treats as wildcards. Passing all nulls
		// therefore gives a filter that matches every accessory.
		if(manufacturer == null) {
			manufacturer = "";
		}
		if(description == null) {
			description = "";
		}
		if(model == null) {
			model = "";
		}
		if(uri == null) {
			uri = "";
		}
		if(version == null) {
			version = "";
		}
		if(url == null) {
			url = "";
		}
		m_context = context;
		if (m_context == null) {
			throw new IllegalArgumentException("UsbManager cannot be null");
		}

		m_filterList = new ArrayList<AndroidAccessoryFilter>();
		m_connectedDevices = new ArrayList<AndroidAccessoryPeerDevice>();
		m_pendingIntents = new HashMap<String,PendingIntent>();
		m_rejectedDevices = new ArrayList<AndroidAccessoryPeerDevice>();

		m_usbManager = (UsbManager) m_context
				.getSystemService(Context.USB_SERVICE);

		AndroidAccessoryFilter filter = new AndroidAccessoryFilter(manufacturer,
				 description,  model,  uri,  version,  url);
		addFilter(filter);
	}

	/**
	 * Add a new AndroidAccessoryFilter to the accessory filter list.
	 * @param filter	Filter to add.
	 */
	public void addFilter(AndroidAccessoryFilter filter) {
		synchronized (this) {
			m_filterList.add(filter);
		}
	}

	/**
	 * Get the filter for an accessory by index
	 * @param idx	Index of the filter.
	 * @return	The filter, or null if the index is out of range.
	 */
	public AndroidAccessoryFilter getFilter(int idx) {
		synchronized (this) {
			// A negative or too-large index returns null instead of throwing.
			if(m_filterList.size() > idx && idx >= 0)
					return m_filterList.get(idx);
			else
					return null;
		}
	}
	
	/**
	 * Getter for the notification member.
	 * @return	The current notification callback.
	 */
	public IAndroidAccessoryNotification getNotification() {
		return m_notification;
	}

	/**
	 * Get the permission for the attached accessory
	 * @param accessory Attached accessory.
	 * @return		True or false value if permision is granted or not.	
	 */
	public boolean hasPermission(UsbAccessory accessory)
	{
		return (null != m_usbManager) ? m_usbManager.hasPermission(accessory) : false;
	}

	/**
	 * Check if a permission for an accessory is requested
	 * @param accessory		Accessory to get permissions for.
	 * @return	True if a permission request for the accessory is pending.
	 */
	public boolean isPermissionRequested(UsbAccessory accessory)
	{
		synchronized (this) {
			// A request counts as pending while its accessory.toString() key is in
			// m_pendingIntents.
			return !m_pendingIntents.containsKey(accessory.toString()) ? false : true;
		}
	}

	/**
	 * Handle any necessary actions and notify the client that an accessory is attached.
	 * @param peerDevice	The accessory that is attached.
	 */
	public void notifyForOnAccessoryAttached(
			AndroidAccessoryPeerDevice peerDevice) {
		EventLogger.logEventTick(EventLogger.EWLLogEvents.WL_ACCESSORY_ATTACHED);
		
		MCSLogger.log(TAG, 
				"Accessory attached: " + peerDevice);

		// Each callback runs on its own new thread, outside the listener's lock. The broadcast
		// receiver is not held up by the client, but callbacks for successive events may arrive in
		// any order.
		final IAndroidAccessoryNotification notification = m_notification;
		if (notification != null) {
			final AndroidAccessoryPeerDevice device = peerDevice;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					notification.onAccessoryAttached(device);
				}
			});
			thread.setName("Notify accessory attached");
			thread.start();
		}
	}

	/**
	 * Handle any necessary actions and notify the client that an accessory is detached.
	 * @param peerDevice	The accessory that is detached.
	 */
	public void notifyForOnAccessoryDetached(final AndroidAccessoryPeerDevice peerDevice) {
		EventLogger.logEventTick(EventLogger.EWLLogEvents.WL_ACCESSORY_DETACHED);
		
		MCSLogger.log(TAG, 
				"notifyForOnAccessoryDetached: Accessory detached: " + peerDevice);
		final IAndroidAccessoryNotification notification = m_notification;
		if (notification != null) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					notification.onAccessoryDetached(peerDevice);
				}
			});
			thread.setName("Notify accessory detached");
			thread.start();
		}
	}

	/**
	 * Notify for permission granted.
	 * @param peerDevice	Device the permission was granted for.
	 */
	public void notifyForOnAccessoryPermissionGranted(AndroidAccessoryPeerDevice peerDevice) {

		MCSLogger.log(TAG,  "Permission granted for accessory: " + peerDevice);
		final IAndroidAccessoryNotification notification = m_notification;
		if (notification != null) {
			final AndroidAccessoryPeerDevice device = peerDevice;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					notification.onAccessoryPermissionGranted(device);
				}
			});
			thread.setName("Notify accessory permission granted");
			thread.start();
		}
	}

	/**
	 * Remove a filter item from the filter list.
	 * @param filter	Filter that is going to be removed.
	 */
	public void removeFilter(AndroidAccessoryFilter filter) {
		synchronized (this) {
			m_filterList.remove(filter);
		}
	}

	/**
	 * Request permission for an attached accessory.
	 * @param accessory	Accessory to request permission for
	 * @return	True if a new request was made, false if one is already pending.
	 */
	public boolean requestPermission(UsbAccessory accessory)
	{
		// When a request for this accessory key is already pending, nothing is sent and false is
		// returned.
		if(!m_pendingIntents.containsKey(accessory.toString())) {
			Intent permissionRequest = new Intent(ACTION_USB_PERMISSION_REQUEST_RESULT);
			// Restricting the broadcast to this package sends the result to
			// m_accessoryPermissionRequestReceiver registered in start().
			permissionRequest.setPackage(m_context.getPackageName());
			PendingIntent permissionIntent = PendingIntent.getBroadcast(
					m_context, 0, permissionRequest,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

			synchronized (this) {
				// The entry is stored before the request is sent, so the result receiver always
				// finds it to remove.
				m_pendingIntents.put(accessory.toString(), permissionIntent);
			}

			if(null != m_usbManager)
			{
				m_usbManager.requestPermission(accessory, permissionIntent);
			}
			MCSLogger.log(TAG,  "Request permission for accessory: " + accessory);
			return true;
		}
		return false;
	}

	/**
	 * Setter method for the notification member.
	 * 
	 * @param notificationParam
	 *            A new AndroidAccessoryNotification object.
	 */
	public void setNotification(IAndroidAccessoryNotification notificationParam) {
		synchronized (this) {
			m_notification = notificationParam;
		}
	}

	/**
	 * Startup the AndroidAccessoryListener object.
	 * 
	 * @return	True if the listener was started by this call, false if it was already started.
	 */
	public synchronized boolean start() {
		boolean started = false;

		MCSLogger.log(TAG, "START");

		// Receivers are registered only once. A second start() returns false and leaves the
		// registrations as they are.
		if (!m_started) {
			IntentFilter filter = new IntentFilter(
					ACTION_USB_PERMISSION_REQUEST_RESULT);
			m_context.registerReceiver(m_accessoryPermissionRequestReceiver, filter);

			filter = new IntentFilter(
					ACTION_USB_ACCESSORY_ATTACHED);
			m_context.registerReceiver(m_accessoryAttachedReceiver, filter);

			filter = new IntentFilter(
					UsbManager.ACTION_USB_ACCESSORY_DETACHED);
			m_context.registerReceiver(m_accessoryDetachedReceiver, filter);

			m_started = true;
			started = true;
		}

		return started;
	}

	/**
	 * Stop method for the AndroidAccesoryListener object.
	 */
	public synchronized void stop() {
		if (m_started) {
			MCSLogger.log(TAG, "stopping...");

			m_context.unregisterReceiver(m_accessoryPermissionRequestReceiver);

			m_context.unregisterReceiver(m_accessoryAttachedReceiver);
			
			m_context.unregisterReceiver(m_accessoryDetachedReceiver);

			// Devices attached before stop() get no detached callback. After a restart, their next
			// attach is handled as new. Pending requests and rejected devices are kept across
			// stop().
			m_connectedDevices.clear();

			m_started = false;
		}
	}
}
