/*
 * Polls the Android USB manager once a second on a background thread and filters each attached
 * device through a vendor/product deny list and an interface class allow list. Devices that pass
 * are kept in a map keyed by device name. Whenever that map gains or loses entries, the single
 * registered listener is notified. Callers then read getUSBDevices, request permission through a
 * broadcast PendingIntent whose result USBReceiver records, and call configureUsbDevice to put a
 * device into AOA mode with vendor control transfers. The detected, attached, pending, ignored and
 * failed collections are shared by the scan thread, the receiver and callers, and are accessed
 * inside blocks synchronized on the AOAListener instance.
 */
package com.solrelio.mcs.usbhost.android;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.solrelio.mcs.logger.MCSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Android accessory implementation of AOA protocol
 * This is a non-blocking class, a background thread scans for new devices once per second.
 * On a new device found an update is broadcasted to the listeners.
 *
 */
@TargetApi(12)
public class AOAListener {
    /**
     * Action of the permission broadcast: requestPermission puts it on the intent and
     * registerUsbReceiver filters on it, so both must use this same value.
     */
    public static final String ACTION_USB_PERMISSION = "com.solrelio.mcs.USB_PERMISSION";

    /**
     * Allow-list entry that matchesConfiguredClassAndProtocol compares with each interface's
     * class, subclass and protocol; equals and hashCode let the HashSet collapse identical
     * triples.
     */
    public static class DeviceClass {
        public int deviceClass;         // == -1 to match all
        public int deviceSubClass;      // == -1 to match all
        public int deviceProtocol;      // == -1 to match all

        public DeviceClass(int deviceClass, int deviceSubClass, int deviceProtocol) {
            this.deviceClass = deviceClass;
            this.deviceSubClass = deviceSubClass;
            this.deviceProtocol = deviceProtocol;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || o.getClass() != getClass())
                return false;
            DeviceClass deviceClass1 = (DeviceClass)o;
            return deviceClass == deviceClass1.deviceClass &&
                    deviceSubClass == deviceClass1.deviceSubClass &&
                    deviceProtocol == deviceClass1.deviceProtocol;
        }

        @Override
        public int hashCode() {
            // Standard 17/31 combination, consistent with equals; for (255, -1, -1) it gives
            // 527+255=782, then 782*31-1=24241, then 24241*31-1=751470.
            int result = 17;
            result = 31 * result + deviceClass;
            result = 31 * result + deviceSubClass;
            return 31 * result + deviceProtocol;
        }
    }

    /**
     * Deny-list entry checked by isDisallowed; the constructor adds one for APPLE_VENDOR_ID with
     * any product.
     */
    public static class DisallowedDevice {
        public int vendorID;            // == -1 to match all
        public int productID;           // == -1 to match all

        public DisallowedDevice(int vendorID, int productID) {
            this.vendorID = vendorID;
            this.productID = productID;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || o.getClass() != getClass())
                return false;
            DisallowedDevice deviceClass1 = (DisallowedDevice)o;
            return productID == deviceClass1.productID &&
                    vendorID == deviceClass1.vendorID;
        }

        @Override
        public int hashCode() {
            // For (0x5ac, -1): 527+1452=1979, then 1979*31-1=61348.
            int result = 17;
            result = 31 * result + vendorID;
            return 31 * result + productID;
        }
    }

    /**
     * Inner (non-static) class so the loop works directly on the outer instance's manager, maps
     * and listener.
     */
    public class ScanThread extends Thread {
        /**
         * Volatile so a stop requested from another thread through interrupt is seen by the loop
         * condition without locking.
         */
        private volatile boolean m_stopRequested = false;

        public ScanThread() {
            setName(TAG + "_" + ScanThread.class.getSimpleName());
            m_stopRequested = false;
        }

        /**
         * Interrupt and exit run() method.
         */
        @Override
        public void interrupt() {
            // The flag is set before the interrupt, so the loop ends at its next check even when
            // the interrupt does not land inside sleep.
            m_stopRequested = true;
            super.interrupt();
        }

        @Override
        public void run() {
            // Each run starts from empty state, so a restarted scan reports every attached device
            // as new and gives previously denied or failed devices another chance.
            synchronized (AOAListener.this) {
                m_detectedDevices.clear();
                m_attachedDevices.clear();
                m_pendingIntents.clear();
                m_ignoredDevices.clear();
                m_failedDevices.clear();
            }

            MCSLogger.log(TAG, "USB scan thread started");
            
            // Each pass reads the system device list, drops filtered devices, compares the rest
            // with m_detectedDevices, notifies, then sleeps.
            while (!m_stopRequested) {

                // The returned map is trimmed in place below and finally holds only the newly seen
                // devices to add.
                HashMap<String, UsbDevice> deviceList = m_usbManager.getDeviceList();

                Iterator<Entry<String, UsbDevice>> deviceIterator = deviceList.entrySet().iterator();

                while (deviceIterator.hasNext()) {
                    Entry<String, UsbDevice> entry = deviceIterator.next();
                    UsbDevice device = entry.getValue();
                    String deviceName = entry.getKey();
                    
                    // Logs every attached device on every pass, together with its interfaces,
                    // before any filtering.
                    MCSLogger.log(MCSLogger.eInfo, TAG, String.format(Locale.US, "Detected new device: %s (%04x:%04x)", 
                            deviceName,
                            entry.getValue().getVendorId(), 
                            entry.getValue().getProductId()));
                    
                    for (int index = 0; index < device.getInterfaceCount(); index++) {
                        UsbInterface usbInterface = device.getInterface(index);
                        int interfaceClass = usbInterface.getInterfaceClass();
                        int interfaceSubClass = usbInterface.getInterfaceSubclass();
                        int interfaceProtocol = usbInterface.getInterfaceProtocol();
                        
                        MCSLogger.log(MCSLogger.eInfo, TAG,
                                      String.format(Locale.US, "%s - Interface %d, Class: %02x, Subclass: %02x, Protocol: %02x",
                                                    deviceName,
                                                    index,
                                                    interfaceClass,
                                                    interfaceSubClass,
                                                    interfaceProtocol));
                    }
                    
                    // Entries are removed through the iterator, the only way to delete during this
                    // iteration without ConcurrentModificationException; the deny list is checked
                    // before the class allow list, and filtered devices never reach
                    // m_detectedDevices.
                    if(isDisallowed(device)) {
                        MCSLogger.log(MCSLogger.eInfo, TAG, "Rejecting Apple device!");
                        deviceIterator.remove();
                    }
                    else if(!matchesConfiguredClassAndProtocol(entry.getValue())) {
                        MCSLogger.log(MCSLogger.eInfo, TAG, String.format(Locale.US, "Ignored device %s due to class mismatch!", entry.getKey()));
                        deviceIterator.remove();
                    }
                }


                // Set when a previously detected device has gone, so a removal alone also triggers
                // a notification.
                boolean detectedDeviceDifference = false;

                synchronized (AOAListener.this) {
                    // remove old ones
                    for (Iterator<Entry<String, UsbDevice>> i = m_detectedDevices.entrySet().iterator(); i.hasNext();) {
                        Entry<String, UsbDevice> entry = i.next();

                        if (deviceList.containsKey(entry.getKey())) {
                            continue;
                        }

                        i.remove();
                        detectedDeviceDifference = true;
                        m_attachedDevices.remove(entry.getKey());
                        m_ignoredDevices.remove(entry.getValue());
                        m_failedDevices.remove(entry.getValue());
                    }
                }

                // Strips names already detected, leaving only new ones; for example, with the
                // system list {A,B} and detected {A,C}, the block above removes C and sets the
                // flag, this block strips A, and {B} is added.
                synchronized (AOAListener.this) {
                    // remove existing ones
                    for (Iterator<Entry<String, UsbDevice>> i = m_detectedDevices.entrySet().iterator(); i.hasNext();) {
                        Entry<String, UsbDevice> entry = i.next();

                        deviceList.remove(entry.getKey());
                    }
                }
                
                // A pass with no additions and no removals calls nothing.
                if (deviceList.size() > 0 || detectedDeviceDifference) {                    
                    synchronized (AOAListener.this) {
                        // add new ones
                        m_detectedDevices.putAll(deviceList);
                    }

                    // Called on the scan thread with no lock held, so the listener may call
                    // synchronized methods such as getUSBDevices; a slow callback delays the next
                    // pass.
                    if (m_usbAccessoryNotificationListener != null) {
                        m_usbAccessoryNotificationListener.onUsbAccessoryUpdate();
                    }
                }
                
                try {
                    // One-second poll interval; an interrupt during the sleep is handled by the
                    // catch below.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's interrupt status, so the
                    // flag is what ends the loop here.
                    m_stopRequested = true;
                }
            }

            MCSLogger.log(TAG, "Thread FINISH!");
        }
    }

    /**
     * Handles the broadcast fired by the PendingIntent from requestPermission; it only receives
     * results after registerUsbReceiver has been called.
     */
    public final class USBReceiver extends android.content.BroadcastReceiver {
        private USBReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MCSLogger.log(TAG, "Received permission result!");
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A result without EXTRA_DEVICE cannot be tied to a request, so it is dropped
                // without notifying the listener.
                if (device == null) {
                    MCSLogger.log(MCSLogger.eWarning, TAG, "Permission result without device");
                    return;
                }
                synchronized (AOAListener.this) {
                    // The pending entry is only cleared if this name equals the key
                    // requestPermission stored, which comes from UsbAddress.toString.
                    String deviceName = String.valueOf(device.getDeviceName());
                    // The device is recorded whether permission was granted or denied; removing
                    // the pending entry lets requestPermission ask again.
                    m_attachedDevices.put(deviceName, device);
                    m_pendingIntents.remove(deviceName);
                }

                if (ACTION_USB_PERMISSION.equals(action)) {
                    // A missing EXTRA_PERMISSION_GRANTED counts as denied.
                    boolean result = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    MCSLogger.log(TAG, "permission action for dev=" + device + " received " + result);
                    
                    // A denied device stays in m_ignoredDevices, which isRejected reports, until
                    // the scan sees the device gone or the scan thread restarts.
                    if (!result) {
                        synchronized (AOAListener.this) {
                            m_ignoredDevices.add(device);
                        }
                    }

                    // Notified on grant and on denial, so the listener can check isRejected or go
                    // on to configureUsbDevice.
                    if (m_usbAccessoryNotificationListener != null) {
                        m_usbAccessoryNotificationListener.onUsbAccessoryUpdate();
                    }
                }
            }
        }
    }

    public static interface IUsbAccessoryNotification {
        void onUsbAccessoryUpdate();
    }

    private static final int APPLE_VENDOR_ID = 0x5ac;
    /**
     * Wildcard value for the fields of DeviceClass and DisallowedDevice.
     */
    public static final int MATCH_ALL = -1;
    // Accessory Identification String IDs
    static public enum EIdentityStringID {
        /**
         * The ordinals 0 to 5 are sent as the index of IDENTITY_STRING_REQUEST, so the declaration
         * order decides which string the device receives under which index.
         */
        MANUFACTURER_STRING_ID,
        MODEL_STRING_ID,
        DESCRIPTION_STRING_ID,
        VERSION_STRING_ID,
        URI_STRING_ID,
        SERIAL_STRING_ID
    }

    private static final String TAG = AOAListener.class.getSimpleName();
    private static final int PRIME_1 = 17;
    private static final int PRIME_2 = 31;

    /**
     * Request codes for the get-protocol, send-string and start control transfers below.
     */
    private final int GET_PROTOCOL_REQUEST = 51;
    private final int IDENTITY_STRING_REQUEST = 52;
    private final int START_ACCESSORY_REQUEST = 53;

    /**
     * Taken from the context in the constructor and used by the scan thread, getUSBDevices and
     * requestPermission.
     */
    private UsbManager m_usbManager = null;


    /**
     * Identity strings sent by setupAOAConnection; each goes through String.getBytes, so none may
     * be null.
     */
    private String m_manufacturer;
    private String m_modelName;
    private String m_description;
    private String m_version;
    private String m_uri;
    private String m_serialNumber;

    private IUsbAccessoryNotification m_usbAccessoryNotificationListener = null;
    private ScanThread m_scanThread = null;

    private USBReceiver m_usbReceiver = null;

    /**
     * Devices that passed the filters and are currently attached, keyed by device name; this is
     * what getUSBDevices returns.
     */
    private Map<String, UsbDevice> m_detectedDevices = null;
    private Map<String, UsbDevice> m_attachedDevices = null;
    /**
     * Device names with a permission request outstanding.
     */
    private Map<String, PendingIntent> m_pendingIntents = null;
    /**
     * Devices whose permission was denied (ignored) and devices whose AOA setup failed (failed);
     * configureUsbDevice refuses to retry a failed device.
     */
    private List<UsbDevice> m_ignoredDevices = null;
    private List<UsbDevice> m_failedDevices = null;
    /**
     * An empty allow list accepts every device that is not denied.
     */
    private Set<DeviceClass> m_allowedList = new HashSet<>();
    private Set<DisallowedDevice> m_disallowedList = new HashSet<>();

    /**
     * Constructor
     *
     * @param context    Context
     */
    public AOAListener(Context context, String manufacturer, String modelName, String description, String version, String uri, String serialNumber) {
        // The constructor only prepares state; scanning and the receiver are started separately.
        m_usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        m_usbReceiver = new USBReceiver();

        m_manufacturer = manufacturer;
        m_modelName = modelName;
        m_description = description;
        m_version = version;
        m_uri = uri;
        m_serialNumber = serialNumber;

        m_detectedDevices = new HashMap<>();
        m_pendingIntents = new HashMap<>();
        m_attachedDevices = new HashMap<>();
        m_ignoredDevices = new ArrayList<>();
        m_failedDevices = new ArrayList<>();

        // Added on every construction, so no allow-list entry can admit a device with this vendor
        // ID.
        disallowDevice(APPLE_VENDOR_ID, MATCH_ALL);
    }

    /**
     * Check if AccessoryDevice is connected and support AOA protocol
     *
     * @param usbConnection
     * @return Android Accessory Device AOA protocol supported version.
     */
    private int checkForAOAProtocol(UsbDeviceConnection usbConnection) {
        // Two-byte IN vendor request with timeout 0, which waits without limit.
        byte[] response = new byte[2];
        int len = usbConnection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR,
                GET_PROTOCOL_REQUEST, 0, 0, response, 2, 0);

        if (len <= 0) {
            MCSLogger.log(MCSLogger.eWarning, TAG, "USB device does not support AOA protocol " + len);
            // A length of zero or less means the transfer failed or returned nothing;
            // setupAOAConnection treats any result of zero or less as unsupported.
            return len;
        }

        // Little-endian: response[0] is the low byte, so {2,0} gives version 2 and {1,0} gives
        // version 1.
        int protocol = (response[1] << 8) | response[0];
        MCSLogger.log(TAG, "Found Android Device. AOA Protocol Version: " + protocol);
        return protocol;
    }

    /**
     * Send Accessory Identification
     *
     * @param usbConnection
     * @param index         Identity String ID
     * @param identityStr   Identity String
     * @return true if success, false otherwise.
     */
    private boolean sendIdentityString(UsbDeviceConnection usbConnection, int index, String identityStr) {
        // Encoded with the platform default charset; bytes.length is sent as the length and no
        // terminator is added.
        byte[] bytes = identityStr.getBytes();
        final int TIMEOUT = 0;
        int len = usbConnection.controlTransfer(UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_VENDOR,
                                                IDENTITY_STRING_REQUEST, 0, index, bytes, bytes.length, TIMEOUT);
        
        // Only a negative length counts as failure, so a zero-length write, such as an empty
        // string, succeeds.
        if (len < 0) {
            MCSLogger.log(MCSLogger.eWarning, TAG, "Error sending string: " + identityStr + ", response: " + len);
            return false;
        }

        return true;
    }

    /**
     * Try to setup AOA authorization/connection
     */
    private boolean setupAOAConnection(UsbDeviceConnection usbConnection) {
        // Each step runs only if every earlier one succeeded: protocol check, the six strings in
        // ordinal order, then the start request; the first failure stops all later transfers.
        boolean result = true;

        if (checkForAOAProtocol(usbConnection) <= 0) {
            result = false;
        }

        // Send Accessory Identification Strings
        if (result) {
            result = sendIdentityString(usbConnection, EIdentityStringID.MANUFACTURER_STRING_ID.ordinal(), m_manufacturer);
        }

        if (result) {
            result = sendIdentityString(usbConnection, EIdentityStringID.MODEL_STRING_ID.ordinal(), m_modelName);
        }

        if (result) {
            result = sendIdentityString(usbConnection, EIdentityStringID.DESCRIPTION_STRING_ID.ordinal(), m_description);
        }

        if (result) {
            result = sendIdentityString(usbConnection, EIdentityStringID.VERSION_STRING_ID.ordinal(), m_version);
        }

        if (result) {
            result = sendIdentityString(usbConnection, EIdentityStringID.URI_STRING_ID.ordinal(), m_uri);
        }

        if (result) {
            result = sendIdentityString(usbConnection, EIdentityStringID.SERIAL_STRING_ID.ordinal(), m_serialNumber);
        }

        if (!result) {
            return false;
        }

        MCSLogger.log(TAG, "Accessory Identification sent successfully!");

        // The start request is sent only after all six strings were accepted.
        if (!startDeviceInAOAMode(usbConnection)) {
            return false;
        }

        return true;
    }

    /**
     * Start device/accessory in AOA mode
     *
     * @param usbConnection
     * @return true if success, false otherwise.
     */
    private boolean startDeviceInAOAMode(UsbDeviceConnection usbConnection) {
        // No data stage: a null buffer with length 0.
        byte[] response = null;
        final int TIMEOUT = 0;
        int len = usbConnection.controlTransfer(UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_VENDOR,
                START_ACCESSORY_REQUEST, 0, 0, response, 0, TIMEOUT);
        if (len < 0) {
            MCSLogger.log(MCSLogger.eWarning, TAG, "Error send start AOA mode request " + len);
            return false;
        }

        return true;
    }

    /**
     * Add acceptable class with target device definition (if found when scanning)
     *
     * @param deviceClass    Device Class (-1 for any)
     * @param deviceSubClass Device Sub Class (-1 for any)
     * @param deviceProtocol Device protocol (-1 for any)
     */
    public void addDeviceClass(int deviceClass, int deviceSubClass, int deviceProtocol) {
        // Once any class is added the allow list is no longer empty, so only devices with a
        // matching interface (or the fixed vendor/product exception) pass later scans.
        m_allowedList.add(new DeviceClass(deviceClass, deviceSubClass, deviceProtocol));
    }

    /**
     * Try to configure USB Device and setup AOA authorization(connection)
     *
     * @param device
     * @return true if success, false otherwise.
     */
    public boolean configureUsbDevice(UsbAddress device) {
        UsbManager usbManager = device.getManager();
        UsbDevice usbDevice = device.getDevice();

        // A device that failed setup earlier is not opened again until it is detected as gone or
        // the scan thread restarts.
        synchronized (this) {
            if(m_failedDevices.contains(usbDevice)) {
                MCSLogger.log(TAG, "ignoring previously failed device");
                return false;
            }
        }
        
        // openDevice returns null when the device cannot be opened.
        UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);

        if (usbDeviceConnection == null) {
            MCSLogger.log(MCSLogger.eWarning, TAG, "Open USB device failed!");
            return false;
        }
        
        // The connection is closed on both outcomes; only failures are remembered.
        if (setupAOAConnection(usbDeviceConnection)) {
            MCSLogger.log(TAG, "AOASetup success");
            usbDeviceConnection.close();
            return true;
        }
        
        MCSLogger.log(MCSLogger.eWarning, TAG, "AOASetup failure!");
        synchronized (this) {
            m_failedDevices.add(usbDevice);
        }
        usbDeviceConnection.close();

        return false;
    }

    /**
     * Prevent scanning for devices with a matching vendor/product ID
     * @param vendorID       The vendor ID to disallow (or -1 to match every vendor ID)
     * @param productID      The product ID to disallow (or -1 to match every product ID)
     */
    public void disallowDevice(int vendorID, int productID) {
        // Duplicate pairs collapse through DisallowedDevice.equals and hashCode.
        m_disallowedList.add(new DisallowedDevice(vendorID, productID));
    }

    /**
     * Get known USB devices
     *
     * @return List of known USB devices
     */
    public List<UsbAddress> getUSBDevices() {
        List<UsbAddress> list = new ArrayList<>();

        // The list is built under the lock, so callers can iterate it while the scan thread keeps
        // changing m_detectedDevices.
        synchronized (this) {
            for (Entry<String, UsbDevice> entry : m_detectedDevices.entrySet()) {
                list.add(new UsbAddress(m_usbManager, entry.getKey(), entry.getValue()));
            }
        }

        return list;
    }

    /**
     * Matches when the vendor is equal and the product is equal or MATCH_ALL, or when the vendor
     * is MATCH_ALL and the product is equal; (APPLE_VENDOR_ID, -1) matches vendor 0x5ac with any
     * product, while an entry with both fields MATCH_ALL passes neither test.
     */
    public boolean isDisallowed(UsbDevice device) {
        for(DisallowedDevice badDevice : m_disallowedList) {
            if(badDevice.vendorID == device.getVendorId() && (badDevice.productID == device.getProductId() || badDevice.productID == MATCH_ALL)) {
                return true;
            }
            if(badDevice.vendorID == MATCH_ALL && badDevice.productID == device.getProductId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if permission for device was requested
     *
     * @param device target device
     * @return true if permission of access to device was requested, also this flag is reset when the permission result is received
     */
    public synchronized boolean isPermissionRequested(UsbAddress device) {
        // True from requestPermission until the receiver handles the result, the scan thread
        // restarts, or the key no longer matches.
        return m_pendingIntents.containsKey(device.toString());
    }

    /**
     * Check if device was rejected by user.
     *
     * @param device
     * @return true if device was rejected.
     */
    public synchronized boolean isRejected(UsbAddress device) {
        // The lookup relies on UsbDevice.equals.
        if (m_ignoredDevices.contains(device.getDevice())) {
            return true;
        }

        return false;
    }

    public boolean matchesConfiguredClassAndProtocol(UsbDevice device) {
        // Without configured classes, every device passes.
        if(m_allowedList.isEmpty()) {
            return true;
        }

        // This fixed vendor ID with either of these two product IDs passes without any interface
        // check.
        if(device.getVendorId() == 0x18d1 && (device.getProductId() == 0x2d01 || device.getProductId() == 0x2d00)) {
            return true;
        }

        // Accepted if any single interface matches any entry; for example (0xff, -1, -1) matches
        // an interface of class 0xff with any subclass and protocol, and a device with no
        // interfaces never matches a non-empty list.
        for(int i=0; i<device.getInterfaceCount(); ++i) {
            UsbInterface intf = device.getInterface(i);
            int deviceClass = intf.getInterfaceClass();
            int deviceSubClass = intf.getInterfaceSubclass();
            int deviceProtocol = intf.getInterfaceProtocol();

            for(DeviceClass allowedClass : m_allowedList) {
                if ((allowedClass.deviceClass == deviceClass || allowedClass.deviceClass == MATCH_ALL) &&
                        (allowedClass.deviceSubClass == deviceSubClass || allowedClass.deviceSubClass == MATCH_ALL) &&
                        (allowedClass.deviceProtocol == deviceProtocol || allowedClass.deviceProtocol == MATCH_ALL)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Register accessory notification listener, only one listener allowed
     *
     * @param usbAccessoryListener Usb notification listener
     */
    public void registerUsbAccessoryNotificationListener(IUsbAccessoryNotification usbAccessoryListener) {
        // Replaces any earlier listener; both the scan thread and the receiver read this field.
        m_usbAccessoryNotificationListener = usbAccessoryListener;
    }

    /**
     * Register USB Receiver
     *
     * @param context Context
     */
    public void registerUsbReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // From API 33 a runtime receiver must declare whether it is exported; not exported still
        // receives this broadcast because the intent is addressed to this app's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(m_usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(m_usbReceiver, filter);
        }
    }

    /**
     * Request permission for access to aoaDevice
     *
     * @param context   Context
     * @param usbDevice target device
     */
    public void requestPermission(Context context, UsbAddress usbDevice) {
        synchronized (this) {
            String deviceName = String.valueOf(usbDevice.toString());
            
            // Asks only when no request is outstanding for this name and permission is not already
            // held.
            if (!m_pendingIntents.containsKey(deviceName)
                    && !usbDevice.getManager().hasPermission(usbDevice.getDevice())) {
                Intent intent = new Intent(ACTION_USB_PERMISSION);
                // An explicit package keeps the broadcast inside this app.
                intent.setPackage(context.getPackageName());
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From API 31 the mutability flag is required; it must be mutable so the
                    // system can add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
                    flags |= PendingIntent.FLAG_MUTABLE;
                }
                // Request code 0 and the same action for every device, so one PendingIntent is
                // reused and results are told apart only by EXTRA_DEVICE.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
                m_usbManager.requestPermission(usbDevice.getDevice(), permissionIntent);
                m_pendingIntents.put(deviceName, permissionIntent);
            }
        }
    }

    /**
     * Start operation
     */
    public boolean startServerScan() {
        // Only refuses to start while the current thread is alive.
        if (m_scanThread != null && m_scanThread.isAlive()) {
            MCSLogger.log(TAG, "startServerScan: thread already running, taking no action.");
            return false;
        }

        m_scanThread = new ScanThread();
        m_scanThread.start();
        return true;
    }

    /**
     * Stop processing.
     */
    public void stopServerScan() {
        if (m_scanThread != null) {
            // Returns at once without joining; the loop ends at its next flag check.
            m_scanThread.interrupt();
            m_scanThread = null;
        }
        else {
            MCSLogger.log(TAG, "stopServerScan: thread already stopped, taking no action.");
        }
    }

    /**
     * Unregister Accessory notification listener
     *
     * @param accessoryListener Usb notification listener
     */
    public void unregisterUsbAccessoryNotificationListener(IUsbAccessoryNotification accessoryListener) {
        // Cleared only if the given listener is the registered one.
        if (m_usbAccessoryNotificationListener == accessoryListener) {
            m_usbAccessoryNotificationListener = null;
        }
    }

    /**
     * Unregister Usb Receiver
     *
     * @param context Context
     */
    public void unregisterUsbReceiver(Context context) {
        // Must follow registerUsbReceiver with the same receiver, since Context.unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(m_usbReceiver);
    }

}
