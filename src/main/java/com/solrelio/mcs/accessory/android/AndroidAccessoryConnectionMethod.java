/*
 * Bridges Android Open Accessory USB events to the connection manager. A constructor gets the
 * UsbManager and builds an AndroidAccessoryListener that reports attach, detach and permission
 * events back to this object. Those handlers keep m_attachedDevices and pass each accessory, as a
 * PeerDevice, to the notification that scanDevices stored. A PeerDevice's address is the
 * accessory's manufacturer, model and version joined by commas, and connectDevice matches that
 * string against the UsbManager's current accessory list to open an AndroidAccessoryLayer.
 * m_notification and m_attachedDevices are guarded by synchronizing on this, and notifications are
 * called after that lock is released.
 */
package com.solrelio.mcs.accessory.android;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.logger.android.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Connection method for Android Open Accessory (AOA) devices.
 */
public class AndroidAccessoryConnectionMethod extends ConnectionMethod
        implements AndroidAccessoryListener.IAndroidAccessoryNotification {
    private static final String TAG = "AndroidAccessoryConnectionMethod";
    private static final boolean DEBUG = false;

    /**
     * The ID of this connection method
     */
    public static final String ID = "AOA";
    /**
     * The name of this connection method
     */
    private static final String SYSTEM_NAME = "AOA";
    /**
     * The manager used by this class
     */
    private UsbManager m_usbManager;
    private Context m_context;

    /**
     * Listener which captures the attach/detach events
     */
    private AndroidAccessoryListener m_listener;

    /**
     * Set by scanDevices and cleared by stopScan; the callbacks read it under the lock on this.
     */
    public IDeviceScanningNotification m_notification;

    /**
     * Holds no duplicates by equals, because both the attach handler and the permission handler
     * add only when contains() is false.
     */
    private List<AndroidAccessoryPeerDevice> m_attachedDevices = new ArrayList<>();

    public AndroidAccessoryConnectionMethod(Context context) {
        m_context = context;

        // A null context throws before the UsbManager or the listener is created.
        if (m_context == null) {
            throw new RuntimeException("Context cannot be null!");
        } else {
            try {
                m_usbManager = (UsbManager) m_context.getSystemService(Context.USB_SERVICE);

                m_listener = new AndroidAccessoryListener(m_context);
                m_listener.setNotification(this);
            } catch (Throwable ex) {
                // With a null manager, openAccessory and findAccessoryForDevice return null, so
                // connectDevice returns false.
                m_usbManager = null;

                MCSLogger.log(TAG,
                        "Error conencting to the UsbManager! The AOA connection will not work! See details below...");
                MCSLogger.log(TAG, ex.toString());
            }
        }
    }

    /**
     * Adds custom AndroidAccessory filter to the internal list of filters
     *
     * @param filter the AndroidAccessory filter to be added
     */

    public void addAccessoryFilter(AndroidAccessoryFilter filter) {
        m_listener.addFilter(filter);
    }

    @Override
    public boolean authorizeDevice(PeerDevice peerDevice, String userID) {
        // Authorization only checks that the device belongs to this method, whose ID is "AOA";
        // userID is not consulted.
        return peerDevice.getConnectionMethodID().equals(getConnectionMethodID());
    }

    @Override
    public boolean connectDevice(PeerDevice device) {
        boolean ret = false;

        // The accessory is looked up fresh from the UsbManager, so a device detached since
        // discovery gives null and connectDevice returns false.
        UsbAccessory accessory = findAccessoryForDevice(device);

        if (accessory != null) {
            ret = addConnection(device, openAccessory(accessory));
        }

        return ret;
    }

    private AndroidAccessoryLayer openAccessory(UsbAccessory accessory) {
        AndroidAccessoryLayer con = null;

        if (m_usbManager != null) {
            con = new AndroidAccessoryLayer(m_usbManager);

            // A failed open yields null rather than a half-opened layer.
            if (con.open(accessory) == false) {
                MCSLogger.log(TAG, "openAccessory failed!");
                con = null;
            } else {
                con.setDumpInfo(false);
            }
        } else {
            MCSLogger.log(TAG, "openAccessory failed - null usb manager ");
        }

        return con;
    }

    private PeerDevice createPeerDevice(AndroidAccessoryPeerDevice aoaDevice) {
        PeerDevice device = new PeerDevice();

        device.setName(aoaDevice.getModel());
        // For manufacturer "Maker", model "Dock" and version "1.0" the address is
        // "Maker,Dock,1.0". It must match the string built in findAccessoryForDevice, or
        // connectDevice never finds the accessory.
        device.setAddress(String.format(Locale.US, "%s,%s,%s", aoaDevice.getManufacturer(), aoaDevice.getModel(), aoaDevice.getVersion()));
        device.setConnMethodID(this.getConnectionMethodID());

        return device;
    }

    @Override
    public boolean deauthorizeDevice(PeerDevice peerDevice) {
        return peerDevice.getConnectionMethodID().equals(getConnectionMethodID());
    }

    @Override
    public boolean disconnectDevice(PeerDevice device) {
        return removeConnection(device);
    }

    /**
     * Finds the accessory for the specified device
     *
     * @param device The device for which the accessory needs to be found
     * @return the accessory if found, null otherwise
     */
    private UsbAccessory findAccessoryForDevice(PeerDevice device) {
        // Shares the lock on this with the attach, detach and permission callbacks.
        synchronized (this) {
            // A null manager is handled the same way as a null accessory list.
            UsbAccessory[] usbAccessories = m_usbManager != null ? m_usbManager.getAccessoryList() : null;

            // the list is null when no accessory is attached
            if (usbAccessories == null) {
                return null;
            }

            for (UsbAccessory accessory : usbAccessories) {
                String compareStr = String.format(Locale.US, "%s,%s,%s", accessory.getManufacturer(), accessory.getModel(), accessory.getVersion());

                // Only manufacturer, model and version are compared, so when two accessories give
                // the same string the first in the list wins.
                if (device.getAddress().compareTo(compareStr) == 0) {
                    return accessory;
                }
            }

            return null;
        }
    }

    /**
     * Returns custom AndroidAccessory filter at a specific position in the
     * filter list
     *
     * @param index the index of the filter
     * @return custom AndroidAccessory filter at a specific position in the
     * filter list
     */
    public AndroidAccessoryFilter getAccessoryFilter(int index) {
        return m_listener.getFilter(index);
    }

    @Override
    public String getConnectionMethodID() {
        return ID;
    }

    @Override
    public PeerDevice getDeviceForAddress(IMCSConnectionAddress address) {
        // Returns null for every address; devices reach the manager only through the listener
        // callbacks.
        return null;
    }

    @Override
    public String getSystemName() {
        return SYSTEM_NAME;
    }

    @Override
    public boolean isAvailable() {
        // Reports available even when the UsbManager could not be obtained.
        return true;
    }

    @Override
    public void onAccessoryAttached(AndroidAccessoryPeerDevice aoaDevice) {
        IDeviceScanningNotification notification = null;

        synchronized (this) {
            // Copied under the lock and called after it is released, so the callback runs without
            // holding this.
            notification = m_notification;

            if (m_attachedDevices.contains(aoaDevice) == false) {
                MCSLogger.log(TAG, "Device added : " + aoaDevice.toString());
                m_attachedDevices.add(aoaDevice);
            }
        }

        if (notification != null) {
            // Sent even if the device was already in the list, so a repeated attach reports the
            // device again.
            notification.onDeviceFound(createPeerDevice(aoaDevice));
        }
    }

    @Override
    public void onAccessoryDetached(AndroidAccessoryPeerDevice aoaDevice) {
        IDeviceScanningNotification notification = null;

        synchronized (this) {
            notification = m_notification;
            // Removing a device that is not in the list changes nothing, but onDeviceLost is still
            // sent.
            m_attachedDevices.remove(aoaDevice);
        }

        if (notification != null) {
            notification.onDeviceLost(createPeerDevice(aoaDevice));
        }
    }

    @Override
    public void onAccessoryPermissionGranted(AndroidAccessoryPeerDevice aoaDevice) {
        IDeviceScanningNotification notification = null;

        synchronized (this) {
            notification = m_notification;

            // Handled like an attach, except that nothing is logged.
            if (m_attachedDevices.contains(aoaDevice) == false) {
                m_attachedDevices.add(aoaDevice);
            }
        }

        if (notification != null) {
            notification.onDeviceFound(createPeerDevice(aoaDevice));
        }
    }

    /**
     * Removes specified custom AndroidAccessory filter from the internal list
     * of filters
     *
     * @param filter the filter of the AndroidAccessory filter
     */

    public void removeAccessoryFilter(AndroidAccessoryFilter filter) {
        m_listener.removeFilter(filter);
    }

    @Override
    public boolean scanDevices(IDeviceScanningNotification notification, boolean startScan) {
        // A null notification returns false without starting the listener.
        if (notification != null) {
            synchronized (this) {
                // Stored before the listener starts, so events raised while it starts are
                // forwarded.
                m_notification = notification;
            }

            if (m_listener.start() == true) {
                // Registers this again because stop() and stopScan() clear the listener's
                // notification.
                m_listener.setNotification(this);
                EventLogger.logEventStart(EventLogger.EWLLogEvents.WL_CONNECTION_AOA_LISTENING);
                notification.onDeviceScanningBegin(this.getConnectionMethodID());

                return true;
            } else {
                // When the listener fails to start, the notification stays stored and false is
                // returned.
                EventLogger.logEventEnd(EventLogger.EWLLogEvents.WL_CONNECTION_AOA_LISTENING);
            }
        }

        return false;
    }

    @Override
    public void stop() {
        // stop the listener
        if (m_listener != null) {
            // Unlike stopScan, m_notification is kept and onDeviceScanningEnd is not sent.
            m_listener.stop();
            m_listener.setNotification(null);
            EventLogger.logEventEnd(EventLogger.EWLLogEvents.WL_CONNECTION_AOA_LISTENING);
        }
    }

    @Override
    public boolean stopScan() {
        IDeviceScanningNotification notification = null;

        synchronized (this) {
            notification = m_notification;
            // Cleared under the lock, so callbacks that arrive after this forward nothing.
            m_notification = null;
        }

        // stop the listener
        m_listener.stop();
        m_listener.setNotification(null);
        EventLogger.logEventEnd(EventLogger.EWLLogEvents.WL_CONNECTION_AOA_LISTENING);

        if (notification != null) {
            // The scanning-end event is sent only after the listener has stopped.
            notification.onDeviceScanningEnd(this.getConnectionMethodID());
        }

        return true;
    }

    @Override
    public boolean start() {
        // Nothing is set up here; listening begins only in scanDevices.
        return true;
    }

    /**
     * Differs from the first constructor only in passing the six accessory strings to
     * AndroidAccessoryListener.
     */
    public AndroidAccessoryConnectionMethod(Context context, String manufacturer,
                                            String model, String version, String description, String URL,
                                            String serial) {
        m_context = context;

        if (m_context == null) {
            throw new RuntimeException("Context cannot be null!");
        } else {
            try {
                m_usbManager = (UsbManager) m_context.getSystemService(Context.USB_SERVICE);

                m_listener = new AndroidAccessoryListener(m_context, manufacturer, model, version, description, URL, serial);
                m_listener.setNotification(this);
            } catch (Throwable ex) {
                m_usbManager = null;

                MCSLogger.log(TAG,
                        "Error conencting to the UsbManager! The AOA connection will not work! See details below...");
                MCSLogger.log(TAG, ex.toString());
            }
        }
    }
}
