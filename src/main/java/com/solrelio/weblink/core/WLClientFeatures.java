/*
 * Holds what a client reports about itself: an int bit mask of capability flags and a dictionary
 * of named text settings. The constructor stores the mask and parses the settings string through
 * addFeatures, which can be called again to merge in more settings. The two capability getters
 * each reduce the mask to one enum value by testing bits in a fixed priority order. getXdpi and
 * getYdpi read numeric settings and fall back to a value the caller supplies. reset empties both
 * stores so the object can be reused.
 */
package com.solrelio.weblink.core;

import java.util.HashMap;

public class WLClientFeatures {
    public static final int SUPPORTS_WIFI = 0x2000;
    public static final int SUPPORTS_SDL = 0x4000;

    /**
     * SERVER_KEYBOARD is zero, so it has no bit of its own and any AND test against it yields
     * zero.
     */
    public static final int SERVER_KEYBOARD = 0x0;
    public static final int HAS_KEYBOARD = 0x1;
    public static final int HAS_NONINTERACTIVE_DISPLAY = 0x2;

    public static final int SUPPORTS_CLIENT_ACTIONS = 0x1000;

    /**
     * In both capability getters this bit takes priority over every ready bit.
     */
    public static final int HID_CONTROLLER_NOT_PAIRED = 0x10;


    public static final int HID_CONTROLLER_MOUSE        = 0x20; //Mouse controller ready
    public static final int HID_CONTROLLER_SINGLE_TOUCH = 0x40; //Single Touch HID controller ready
    public static final int HID_CONTROLLER_MULTI_TOUCH  = 0x80; //Multi Touch HID controller ready
    public static final int HID_CONTROLLER_KEYBOARD     = 0x100; //Keyboard controller ready
    public static final int HID_CONTROLLER_CONSUMER     = 0x200; //Consumer controller ready
    public static final int HID_CONTROLLER_STYLUS       = 0x400; //Stylus controller ready

    public static final int DEFAULT_CLIENT_DPI = 120;
	public static final String CLIENT_FEATURE_XDPI = "xdpi";
	public static final String CLIENT_FEATURE_YDPI = "ydpi";

    /**
     * Keys are stored lower-cased and values as given; a repeated key overwrites the earlier
     * value.
     */
    private HashMap<String, String> m_featureDictionary;
	private int m_clientFeatureFlags = 0;

	public WLClientFeatures(String features, int clientFeatureFlags)
    {
        m_featureDictionary = new HashMap<>();
		m_clientFeatureFlags = clientFeatureFlags;
        addFeatures(features);
    }

	// Parses "key=value" pairs separated by '|'; keys are stored lower-cased
	public void addFeatures(String features)
    {
        if (features != null) {
            // split takes a regular expression, so the pipe must be escaped. For example,
            // "XDPI=160|ydpi=96|bad" stores xdpi as "160" and ydpi as "96", and drops "bad".
            String[] pairs = features.split("\\|");
            for (String pair : pairs) {
                String[] keyValueArray = pair.split("=");
                // A pair with no '=' or more than one is skipped, since "a=b=c" gives three parts.
                // split drops trailing empty strings, so "key=" gives one part and is skipped as
                // well.
                if (keyValueArray.length == 2) {
                    String key = keyValueArray[0].toLowerCase();
                    String value = keyValueArray[1];
                    m_featureDictionary.put(key, value);
                }
            }
        }
	}

	public int getClientFeatureFlags() {
		return m_clientFeatureFlags;
	}

    public enum WLRemoteKeyboardDeviceCapability {
        NO_REMOTE_POINTING_DEVICE   (0),
        REMOTE_DEVICE_NOT_PAIRED    (1),
        REMOTE_KEYBOARD_READY       (2),
        REMOTE_CONSUMER_READY       (3),
        REMOTE_KEYBOARD_AND_CONSUMER_READY   (4);

        private int m_value = -1;

        WLRemoteKeyboardDeviceCapability(int value) {
            m_value = value;
        }

        /**
         * Searches values() in order and returns defaultValue, which may be null, when no constant
         * has the given number.
         */
        public static WLRemoteKeyboardDeviceCapability fromInt(int value, WLRemoteKeyboardDeviceCapability defaultValue) {
            for (WLRemoteKeyboardDeviceCapability capability: WLRemoteKeyboardDeviceCapability.values()){
                if (capability.value() == value)
                    return capability;
            }
            return defaultValue;
        }

        public int value() {
            return m_value;
        }
    }

    public enum WLRemotePointingDeviceCapability {
        NO_REMOTE_POINTING_DEVICE   (0),
        REMOTE_DEVICE_NOT_PAIRED    (1),
        REMOTE_MOUSE_READY          (2),
        REMOTE_SINGLE_TOUCH_READY   (3),
        REMOTE_MULTI_TOUCH_READY    (4),
        REMOTE_STYLUS_READY         (5);

        private int m_value = -1;

        WLRemotePointingDeviceCapability(int value) {
            m_value = value;
        }

        public static WLRemotePointingDeviceCapability fromInt(int value, WLRemotePointingDeviceCapability defaultValue) {
            for (WLRemotePointingDeviceCapability capability: WLRemotePointingDeviceCapability.values()){
                if (capability.value() == value)
                    return capability;
            }
            return defaultValue;
        }

        public int value() {
            return m_value;
        }
    }

    /**
     * Bits are tested in this order: not paired, then keyboard plus consumer, then consumer alone,
     * then keyboard alone. For example, flags 0x300 give REMOTE_KEYBOARD_AND_CONSUMER_READY, and
     * 0x310 give REMOTE_DEVICE_NOT_PAIRED.
     */
    public WLRemoteKeyboardDeviceCapability getRemoteKeyboardDeviceCapability() {
        if ((m_clientFeatureFlags & HID_CONTROLLER_NOT_PAIRED) != 0) {
            return WLRemoteKeyboardDeviceCapability.REMOTE_DEVICE_NOT_PAIRED;
        }
        if ((m_clientFeatureFlags & HID_CONTROLLER_KEYBOARD) != 0 && (m_clientFeatureFlags & HID_CONTROLLER_CONSUMER) != 0) {
            return WLRemoteKeyboardDeviceCapability.REMOTE_KEYBOARD_AND_CONSUMER_READY;
        }
        if (((m_clientFeatureFlags & HID_CONTROLLER_CONSUMER) != 0)) {
            return WLRemoteKeyboardDeviceCapability.REMOTE_CONSUMER_READY;
        }
        if (((m_clientFeatureFlags & HID_CONTROLLER_KEYBOARD) != 0)) {
            return WLRemoteKeyboardDeviceCapability.REMOTE_KEYBOARD_READY;
        }
        return WLRemoteKeyboardDeviceCapability.NO_REMOTE_POINTING_DEVICE;
    }

    /**
     * The priority is multi touch, then single touch, then stylus, then mouse. Flags 0xA0 (mouse
     * plus multi touch) therefore give REMOTE_MULTI_TOUCH_READY.
     */
    public WLRemotePointingDeviceCapability getRemotePointingDeviceCapability() {
        if ((m_clientFeatureFlags & HID_CONTROLLER_NOT_PAIRED) != 0) {
            return WLRemotePointingDeviceCapability.REMOTE_DEVICE_NOT_PAIRED;
        }
        if ((m_clientFeatureFlags & HID_CONTROLLER_MULTI_TOUCH) != 0) {
            return WLRemotePointingDeviceCapability.REMOTE_MULTI_TOUCH_READY;
        }
        if (((m_clientFeatureFlags & HID_CONTROLLER_SINGLE_TOUCH) != 0)) {
            return WLRemotePointingDeviceCapability.REMOTE_SINGLE_TOUCH_READY;
        }
        if (((m_clientFeatureFlags & HID_CONTROLLER_STYLUS) != 0)) {
            return WLRemotePointingDeviceCapability.REMOTE_STYLUS_READY;
        }
        if (((m_clientFeatureFlags & HID_CONTROLLER_MOUSE) != 0)) {
            return WLRemotePointingDeviceCapability.REMOTE_MOUSE_READY;
        }
        return WLRemotePointingDeviceCapability.NO_REMOTE_POINTING_DEVICE;
    }

    public int getXdpi(int defaultXdpi) {
        int result = defaultXdpi;

        // The lower-case key matches the lower-casing in addFeatures, so a pair written "XDPI=160"
        // is found here.
        if (m_featureDictionary.containsKey(CLIENT_FEATURE_XDPI)) {
            try {
                // A value that is not a whole number, such as "160.5", throws and leaves result at
                // the default.
                result = Integer.parseInt(m_featureDictionary.get(CLIENT_FEATURE_XDPI));
            } catch (NumberFormatException e) {
                // Keep defaultXdpi if the value cannot be parsed
            }
        }

        return result;
    }

    public int getYdpi(int defaultYdpi) {
        int result = defaultYdpi;

        // Works the same way as getXdpi, but for the ydpi key.
        if (m_featureDictionary.containsKey(CLIENT_FEATURE_YDPI)) {
            try {
                result = Integer.parseInt(m_featureDictionary.get(CLIENT_FEATURE_YDPI));
            } catch (NumberFormatException e) {
                // Keep defaultYdpi if the value cannot be parsed
            }
        }

        return result;
    }

    /**
     * Clears the existing map rather than replacing it, so later addFeatures calls still work.
     */
    public void reset() {
        m_clientFeatureFlags = 0;
        m_featureDictionary.clear();
    }
}
