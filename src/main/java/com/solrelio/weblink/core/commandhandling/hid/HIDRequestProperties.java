/*
 * Holds a set of typed HID request properties, keyed by a 16-bit ID whose top nibble gives the
 * value's type. Callers fill the set with the typed setters or addProperty, or decode it with
 * readFromBuffer. They read values back through the typed getters, which fall back to a supplied
 * default when an ID is absent. The composite accessors (positions, offsets, rectangles, scales)
 * split one object into several properties and join them again. calcSerializedSize and
 * writeToBuffer then write every stored HIDPropertyInfo into a DataBuffer. The nested Scale,
 * RangedScale, Position, Offset and Rect classes are the plain value holders these accessors fill.
 */
package com.solrelio.weblink.core.commandhandling.hid;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.DataBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Every PROP_* identifier is a TYPE_* nibble OR-ed with a small index. For example,
 * PROP_MOUSE_POSITION_X is 0x4000 | 0x10 = 0x4010. Masking it with TYPE_MASK gives back 0x4000,
 * which is type 4 after a right shift by TYPE_BIT_OFFSET.
 */
public class HIDRequestProperties {
    // Default rectangle origins
    private static final int DEF_PROP_SRC_RECT_LEFT = 0;
    private static final int DEF_PROP_SRC_RECT_TOP = 0;
    private static final int DEF_PROP_TARGET_RECT_LEFT = 0;
    private static final int DEF_PROP_TARGET_RECT_TOP = 0;

    // ================= //
    // Data types
    // ================= //
    public static final short TYPE_MASK = (short) 0xF000;

    // Integers
    //
    // Encoding
    public static final short TYPE_8BIT_UINT = 0x2000;
    public static final short TYPE_16BIT_UINT = 0x4000;
    public static final short TYPE_32BIT_UINT = 0x6000;
    /**
     * The (short) cast is required for values from 0x8000 up, because as int literals they exceed
     * Short.MAX_VALUE. The stored short is negative, so 0x8000 becomes -32768.
     */
    public static final short TYPE_64BIT_UINT = (short) 0x8000;

    // Encoding
    public static final short TYPE_8BIT_INT = 0x1000;
    /**
     * Signed integer types use odd nibbles (1, 3, 5, 7) and unsigned ones use even nibbles (2, 4,
     * 6, 8), so each width has one code of each sign.
     */
    public static final short TYPE_16BIT_INT = 0x3000;
    public static final short TYPE_32BIT_INT = 0x5000;
    public static final short TYPE_64BIT_INT = 0x7000;

    // Floats
    //
    // Encoding
    public static final short TYPE_32BIT_FLOAT = (short) 0x9000;
    /**
     * Floating point values take nibbles 9 and A, past all the integer codes.
     */
    public static final short TYPE_64BIT_DOUBLE = (short) 0xA000;

    // Binary Data
    //
    // Encoding
    public static final short TYPE_STRING = (short) 0xB000;
    public static final short TYPE_BYTE_ARRAY = (short) 0xC000;

    // Data Type Bit offset
    //
    // The data type mask offset
    public static final short TYPE_BIT_OFFSET = 12;

    // ================= //
    // Properties
    // ================= //

    // Simulated events
    public static final short PROP_SIMULATED_START = (short) (TYPE_8BIT_UINT | 0x17);

    // Mouse Events
    public static final short PROP_MOUSE_ASSISTIVE_FLAG = (short) (TYPE_8BIT_UINT | 0x0E);
    /**
     * Its value is meant to hold the MOUSE_BUTTON_PRESS_* bits declared further down.
     */
    public static final short PROP_MOUSE_BUTTON_PRESSED = (short) (TYPE_8BIT_UINT | 0x0F);

    // Mouse click offset
    public static final short PROP_MOUSE_OFFSET_X = (short) (TYPE_16BIT_INT | 0x18);
    /**
     * Offsets use the signed 16-bit type, so they can be negative; getClickOffset reads them with
     * getPropertyValueShort.
     */
    public static final short PROP_MOUSE_OFFSET_Y = (short) (TYPE_16BIT_INT | 0x19);

    // Mouse click position
    public static final short PROP_MOUSE_POSITION_X = (short) (TYPE_16BIT_UINT | 0x10);
    /**
     * Positions use the unsigned 16-bit type and are read back through getPropertyValueUShort as
     * an int, giving a range of 0 to 65535.
     */
    public static final short PROP_MOUSE_POSITION_Y = (short) (TYPE_16BIT_UINT | 0x11);

    // Mouse start target position
    public static final short PROP_MOUSE_TARGET_POSITION_X = (short) (TYPE_16BIT_UINT | 0x12);
    public static final short PROP_MOUSE_TARGET_POSITION_Y = (short) (TYPE_16BIT_UINT | 0x13);

    // Source action rectangle
    public static final short PROP_SRC_RECT_LEFT = (short) (TYPE_16BIT_UINT | 0x01);
    public static final short PROP_SRC_RECT_TOP = (short) (TYPE_16BIT_UINT | 0x02);
    public static final short PROP_SRC_RECT_RIGHT = (short) (TYPE_16BIT_UINT | 0x03);
    public static final short PROP_SRC_RECT_BOTTOM = (short) (TYPE_16BIT_UINT | 0x04);
    public static final short PROP_SRC_RECT_ORIENTATION = (short) (TYPE_8BIT_UINT | 0x1E);
    /**
     * This shares index 0x1E with PROP_SRC_RECT_ORIENTATION but has a different type nibble
     * (0x101E against 0x201E), so the two are separate map keys. setSrcActionRect writes both,
     * while getSrcActionRect reads only the unsigned one.
     */
    public static final short PROP_SRC_RECT_ORIENTATION_INT = (short) (TYPE_8BIT_INT | 0x1E);

    // Target area rectangle
    public static final short PROP_TARGET_RECT_LEFT = (short) (TYPE_16BIT_UINT | 0x05);
    public static final short PROP_TARGET_RECT_TOP = (short) (TYPE_16BIT_UINT | 0x06);
    public static final short PROP_TARGET_RECT_RIGHT = (short) (TYPE_16BIT_UINT | 0x07);
    public static final short PROP_TARGET_RECT_BOTTOM = (short) (TYPE_16BIT_UINT | 0x08);
    public static final short PROP_TARGET_RECT_ORIENTATION = (short) (TYPE_8BIT_UINT | 0x22);
    /**
     * Like the source pair, 0x1022 and 0x2022 are distinct keys with the same index.
     * setTargetAreaRect fills both, and getTargetAreaRect reads only the unsigned one.
     */
    public static final short PROP_TARGET_RECT_ORIENTATION_INT = (short) (TYPE_8BIT_INT | 0x22);

    // Minimize the dock position events sent
    //
    // Flags
    public static final short MOUSE_DOCK_TOUCH_UP = 0x02; // 2
    public static final short MOUSE_DOCK_TOUCH_DOWN = 0x04; // 4
    public static final short MOUSE_DOCK_START_HID = 0x08;    // 8
    /**
     * Each flag is a single bit, so they can be OR-combined; for example, TOUCH_UP | TOUCH_DOWN =
     * 0x06.
     */
    public static final short MOUSE_DOCK_WHILE_IDLE = 0x20; // 32

    public static final short PROP_MINIMIZE_DOCK_EVENTS = (short) (TYPE_8BIT_UINT | 0x2A);

    public static final short PROP_AUTORELEASE_TOUCH_OUTSIDE_CAPTURE_RECT = (short) (TYPE_8BIT_UINT | 0x2E);

    // Number of extra 0,0 mouse events sent with interactive events
    //
    // Value size and encoding
    // -1 byte
    public static final short PROP_SEND_EXTRA_ZERO_EVENTS = (short) (TYPE_8BIT_INT | 0x2D);

    /**
     * Rounding of the mouse move values.
     */
    public static final short PROP_MOUSE_MOVE_ROUNDING = (short) (TYPE_8BIT_INT | 0x33);

    // Split the horizontal and vertical movements into two consecutive events
    public static final short PROP_SPLIT_EVENT_AXIS = (short) (TYPE_8BIT_INT | 0x32);

    // =============================
    // Keyboard Events
    // The modifiers supported
    //
    // Modifier Flags
    public static final int KEYBOARD_MODIFIER_LEFT_CTRL = 0x01;
    public static final int KEYBOARD_MODIFIER_LEFT_SHIFT = 0x02;
    public static final int KEYBOARD_MODIFIER_LEFT_ALT = 0x04;
    public static final int KEYBOARD_MODIFIER_LEFT_GUI = 0x08;
    public static final int KEYBOARD_MODIFIER_RIGHT_CTRL = 0x10;
    public static final int KEYBOARD_MODIFIER_RIGHT_SHIFT = 0x20;
    public static final int KEYBOARD_MODIFIER_RIGHT_ALT = 0x40;
    /**
     * The eight modifier bits exactly fill the one byte of the 8-bit unsigned
     * PROP_KEYBOARD_MODIFIERS value; for example, left Ctrl with right Shift is 0x01 | 0x20 =
     * 0x21.
     */
    public static final int KEYBOARD_MODIFIER_RIGHT_GUI = 0x80;

    public static final short PROP_KEYBOARD_MODIFIERS = (short) (TYPE_8BIT_UINT | 0x0C);

    // The toggle states supported
    //
    // Toggle Flags
    public static final int KEYBOARD_TOGGLE_CAPS_LOCK = 0x01;
    public static final int KEYBOARD_TOGGLE_SCROLL_LOCK = 0x02;
    public static final int KEYBOARD_TOGGLE_NUM_LOCK = 0x04;
    /**
     * Only the low three bits are defined, so Caps Lock plus Num Lock is 0x05.
     */
    public static final short PROP_KEYBOARD_TOGGLES = (short) (TYPE_8BIT_UINT | 0x0B);

    // The supported input reports
    //
    // Flags
    public static final int KEYBOARD_INPUT_MODIFIER = 0x2;
    public static final int KEYBOARD_INPUT_KEYS = 0x4;
    public static final int KEYBOARD_INPUT_CONSUMER = 0x8;
    public static final int KEYBOARD_OUTPUT_TOGGLE_STATE = 0x1;

    /**
     * The report flags are single bits OR-ed into this 32-bit value; for example, modifier plus
     * key reports give 0x2 | 0x4 = 0x6.
     */
    public static final short PROP_KEYBOARD_SUPPORTED_REPORTS = (short) (TYPE_32BIT_UINT | 0x9);   // Value: 4 bytes

    // The key codes that are currently being pressed
    public static final short PROP_KEYBOARD_PRESSED = (short) (TYPE_STRING | 0x0D);

    /**
     * HID Keyboard extended actions.
     */
    public static final short PROP_KEYBOARD_ACTIONS = (short) (TYPE_STRING | 0x0A);  // Extended actions string

    // =============================
    // HID Event Properties
    // =============================

    public static final short PROP_MOUSE_DOCK_IDLE_TIMEOUT = (short) (TYPE_32BIT_UINT | 0x24);
    public static final short MOUSE_DOCK_SEND_IDLE_EVENTS = 0x40;
    /**
     * Zero means no dock flag bits are set.
     */
    public static final short MOUSE_DOCK_DISABLED = 0x0000;

    // Mouse dock offset
    public static final short PROP_MOUSE_DOCK_OFFSET_X = (short) (TYPE_16BIT_INT | 0x2F);  // Value: 2 bytes
    /**
     * These signed 16-bit offsets are read back by getMouseDockOffset only when both are present.
     */
    public static final short PROP_MOUSE_DOCK_OFFSET_Y = (short) (TYPE_16BIT_INT | 0x30);    // Value: 2 bytes

    // Exclusion area rectangle
    public static final short PROP_EXCLUSION_RECT_LEFT = (short) (TYPE_16BIT_UINT | 0x25);
    public static final short PROP_EXCLUSION_RECT_TOP = (short) (TYPE_16BIT_UINT | 0x26);
    public static final short PROP_EXCLUSION_RECT_RIGHT = (short) (TYPE_16BIT_UINT | 0x27);
    /**
     * getExclusionAreaRect needs only RIGHT and BOTTOM; a missing LEFT or TOP reads as 0.
     */
    public static final short PROP_EXCLUSION_RECT_BOTTOM = (short) (TYPE_16BIT_UINT | 0x28);
    public static final short PROP_PHONE_SCREEN_WIDTH = (short) (TYPE_32BIT_INT | 0x20);   // Width (value type: int)
    /**
     * These are signed 32-bit values, and getPhoneScreenWidth and getPhoneScreenHeight return 0
     * when they are absent.
     */
    public static final short PROP_PHONE_SCREEN_HEIGHT = (short) (TYPE_32BIT_INT | 0x21);  // Height (value type: int)
    public static final short PROP_RELATIVE_PIXEL_SCALE_X = (short) (TYPE_32BIT_FLOAT | 0x14);  // Scale Factor
    /**
     * Both factors are 32-bit floats, and getRelativePixelScale returns them only as a pair.
     */
    public static final short PROP_RELATIVE_PIXEL_SCALE_Y = (short) (TYPE_32BIT_FLOAT | 0x15);  // Scale Factor

    /**
     * List of @RangedScale structures that specifies the relative scaling for X and Y clicked coordinates.
     */
    public static final short PROP_RELATIVE_PIXEL_SCALE_LIST = (short) (TYPE_BYTE_ARRAY | 0x29);
    // debug property for simulating issues
    public static final short PROP_SIMULATE_NO_RESPONSE = (short) (TYPE_8BIT_INT | 0x1D);
    /**
     * Minimal threshold of time that must pass between event sending
     */
    public static final short PROP_EVENT_MINIMUM_INTERVAL = (short) (TYPE_32BIT_UINT | 0x2C);
    public static final short PROP_SIMULATE_CLICK_DOWN_UP_DELAY_MS = (short) (TYPE_16BIT_INT | 0x16);
    public static final short PROP_SIMULATE_HID_INPUT_REPORT = (short) (TYPE_BYTE_ARRAY | 0x1F);
    public static final short HID_PROP_INVERT_EVENT_HORIZONTAL_AXIS = (short) (TYPE_8BIT_INT | 0x35);
    public static final short HID_PROP_INVERT_EVENT_VERTICAL_AXIS = (short) (TYPE_8BIT_INT | 0x36);
    public static final short HID_PROP_SWAP_EVENT_AXIS = (short) (TYPE_8BIT_INT | 0x34);
    public static final short HID_PROP_SIMULATE_TIMEOUT_EVENT = (short) (TYPE_32BIT_UINT | 0x1C);
    /**
     * Value size: 1 byte
     *
     * Mouse dock mode, one of the MOUSE_DOCK_MODE_* values.
     */
    public static final short PROP_MOUSE_DOCK_MODE = (short) (TYPE_8BIT_UINT | 0x31);
    public static final short PROP_MOUSE_MAX_OFFSET = (short) (TYPE_16BIT_UINT | 0x1A);
    public static final short PROP_MIN_MOVE_EVENT_TIME_MS = (short) (TYPE_16BIT_UINT | 0x2B);

    public static final short PROP_MOUSE_DOCK_ORIGIN = (short) (TYPE_8BIT_UINT | 0x1B);
    public static final short MOUSE_DOCK_ASSUME_MIDDLE = 0x01;
    public static final short MOUSE_DOCK_CLOSEST_CORNER = 0x10;
    /**
     * These byte codes 0 to 3 are the mode values that the PROP_MOUSE_DOCK_MODE comment refers to.
     */
    public static final byte MOUSE_DOCK_MODE_CORNER = 0x00;
    public static final byte MOUSE_DOCK_MODE_CURVED_ZERO_X = 0x01;
    public static final byte MOUSE_DOCK_MODE_CURVED_ZERO_Y = 0x02;
    public static final byte MOUSE_DOCK_MODE_CURVED_MIDPOINT = 0x03;
    /**
     * Button bits combine with OR, so left and right pressed together is 0x05.
     */
    public static final byte MOUSE_BUTTON_PRESS_LEFT = 0x01;
    public static final byte MOUSE_BUTTON_PRESS_MIDDLE = 0x02;
    public static final byte MOUSE_BUTTON_PRESS_RIGHT = 0x04;
    public static final short PROP_MOUSE_IDLE_THREAD_FREQUENCY = (short) (TYPE_16BIT_UINT | 0x23);
    /**
     * The CU_* codes have a zero top nibble, so they carry no TYPE_* bits and do not follow the
     * property ID layout.
     */
    public static final short CU_AC_Search_Spotlight = 0x0221;
    public static final short CU_AL_Keyboard_Layout_Toggle_Onscreen_Keyboard = 0x01AE;
    public static final short CU_Scan_Next_Track_Transport_Right = 0x00B5;
    public static final short CU_Scan_Previous_Track_Transport_Left = 0x00B6;
    public static final short CU_Power_Lock = 0x0030;
    public static final short CU_Volume_Increment_Louder = 0x00E9;
    public static final short CU_Voice_Command_Siri = 0x00CF;
    public static final short CU_Play_Pause_Play_Pause = 0x00CD;
    public static final short CU_Volume_Decrement_Softer = 0x00EA;
    public static final short CU_Menu_Home = 0x0040;
    public static final short CU_Mute_Mute = (short) 0x00E2;
    public static final short CU_Display_Brightness_Increment_Brighter = 0x006F;
    public static final short CU_Display_Brightness_Decrement_Dimmer = 0x0070;
    public static final short CU_Snapshot_Screenshot = 0x0065;
    /**
     * There is one entry per full property ID, including its type nibble; putting an ID that is
     * already present replaces its entry.
     */
    private Map<Short, HIDPropertyInfo> m_propertyInfoMap;

    // ================ //
    // Constructors	 	//
    // ================ //
    public HIDRequestProperties() {
        m_propertyInfoMap = new HashMap<>();
    }

    public HIDRequestProperties(HIDPropertyInfo[] paramInfoArray) {
        m_propertyInfoMap = new HashMap<>();
        // If the array holds the same ID twice, the later entry replaces the earlier one.
        for (HIDPropertyInfo paramInfo : paramInfoArray) {
            m_propertyInfoMap.put(paramInfo.getPropertyId(), paramInfo);
        }
    }

    /**
     * Adds a property to this set.
     *
     * @param hidPropertyInfo Property to be added.
     * @param override        Whether an already included property is replaced.
     * @return -True if the property was added successfully. -False if the property was already included and override is false.
     */
    public boolean addProperty(HIDPropertyInfo hidPropertyInfo, boolean override) {
        // A duplicate is rejected only when override is false; otherwise the new info replaces the
        // stored one.
        if (!override && m_propertyInfoMap.containsKey(hidPropertyInfo.getPropertyId())) {
            return false;
        }
        m_propertyInfoMap.put(hidPropertyInfo.getPropertyId(), hidPropertyInfo);
        return true;
    }

    /**
     * Calculates the number of bytes necessary to write to the data buffer.
     *
     * @return the number of bytes necessary to write to the data buffer.
     */
    public int calcSerializedSize() {
        // This sums only each property's own write size, with no count or header, so an empty set
        // gives 0.
        int serializedSize = 0;

        // Properties
        for (HIDPropertyInfo propInfo : m_propertyInfoMap.values()) {
            serializedSize += propInfo.getWriteSize();
        }

        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HIDRequestProperties)) {
            return false;
        }

        HIDRequestProperties other = (HIDRequestProperties) obj;
        // Equality delegates to map equality, so insertion order is irrelevant and the result
        // depends on how HIDPropertyInfo defines equals.
        return m_propertyInfoMap.equals(other.m_propertyInfoMap);
    }

    public boolean getClickOffset(Offset offset) {
        // Both axes must be present; if only X is stored, the method returns false and leaves the
        // passed offset unchanged.
        if (hasValueForProperty(PROP_MOUSE_OFFSET_X) && hasValueForProperty(PROP_MOUSE_OFFSET_Y)) {
            offset.set(getPropertyValueShort(PROP_MOUSE_OFFSET_X, (short) 0), getPropertyValueShort(PROP_MOUSE_OFFSET_Y, (short) 0));

            return true;
        }

        return false;
    }

    public boolean getClickPosition(Position position) {
        if (hasValueForProperty(PROP_MOUSE_POSITION_X) && hasValueForProperty(PROP_MOUSE_POSITION_Y)) {
            // The coordinates are read as unsigned 16-bit values, so a stored 0xFFFF comes back as
            // 65535.
            position.set(getPropertyValueUShort(PROP_MOUSE_POSITION_X, 0), getPropertyValueUShort(PROP_MOUSE_POSITION_Y, 0));

            return true;
        }

        return false;
    }

    public boolean getExclusionAreaRect(Rect exclusionAreaRect) {
        if (hasValueForProperty(PROP_EXCLUSION_RECT_RIGHT) && hasValueForProperty(PROP_EXCLUSION_RECT_BOTTOM)) {
            // Because only RIGHT and BOTTOM are checked, LEFT and TOP fall back to the default 0
            // when they are missing.
            exclusionAreaRect.set(getPropertyValueUShort(PROP_EXCLUSION_RECT_LEFT, 0), getPropertyValueUShort(PROP_EXCLUSION_RECT_TOP, 0),
                    getPropertyValueUShort(PROP_EXCLUSION_RECT_RIGHT, 0), getPropertyValueUShort(PROP_EXCLUSION_RECT_BOTTOM, 0));

            return true;
        }

        return false;
    }

    public boolean getMouseDockOffset(Offset mouseDockOffset) {
        if (hasValueForProperty(PROP_MOUSE_DOCK_OFFSET_X) && hasValueForProperty(PROP_MOUSE_DOCK_OFFSET_Y)) {
            // The fields are assigned directly; the effect is the same as Offset.set.
            mouseDockOffset.offsetX = (getPropertyValueShort(PROP_MOUSE_DOCK_OFFSET_X, (short) 0));
            mouseDockOffset.offsetY = (getPropertyValueShort(PROP_MOUSE_DOCK_OFFSET_Y, (short) 0));

            return true;
        }

        return false;
    }

    public Collection<HIDPropertyInfo> getParamInfoCollection() {
        // HashMap.values() is a live view, so removing through this collection also removes from
        // the set.
        return m_propertyInfoMap.values();
    }

    public int getPhoneScreenHeight() {
        if (!hasValueForProperty(PROP_PHONE_SCREEN_HEIGHT)) {
            // An absent height is reported as 0, not as an error.
            return 0;
        }

        return getPropertyValueInt(PROP_PHONE_SCREEN_HEIGHT, 0);
    }

    public int getPhoneScreenWidth() {
        if (!hasValueForProperty(PROP_PHONE_SCREEN_WIDTH)) {
            return 0;
        }

        return getPropertyValueInt(PROP_PHONE_SCREEN_WIDTH, 0);
    }

    /**
     * Gets the property count to be used to populate the buffer
     *
     * @return the property count
     */
    public short getPropertyCount() {
        // The map size is narrowed to short, so 32768 or more entries would wrap to a negative
        // count.
        return (short) m_propertyInfoMap.size();
    }

    public byte getPropertyValueByte(short propertyID, byte dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        // The default is returned only when the ID is missing; once present, the stored
        // HIDPropertyInfo supplies the value whatever its type.
        return m_propertyInfoMap.get(propertyID).getValueByte();
    }

    public byte[] getPropertyValueByteArray(short propertyID, byte[] dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueByteArray();
    }

    public byte[] getPropertyValueBytes(short propertyID, byte[] dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueBytes();
    }

    public double getPropertyValueDouble(short propertyID, double dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueDouble();
    }

    /**
     * Gets the float value of a given property.
     *
     * @param propertyID property ID
     * @param dfltValue  Default Value.
     * @return property float value.
     */
    public float getPropertyValueFloat(short propertyID, float dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueFloat();
    }

    public int getPropertyValueInt(short propertyID, int dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueInt();
    }

    public long getPropertyValueLong(short propertyID, long dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueLong();
    }

    public short getPropertyValueShort(short propertyID, short dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueShort();
    }

    public String getPropertyValueString(short propertyID, String dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueString();
    }

    public short getPropertyValueUByte(short propertyID, short dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        // The unsigned byte is returned widened to short, giving a range of 0 to 255.
        return m_propertyInfoMap.get(propertyID).getValueUByte();
    }

    public long getPropertyValueUInt(short propertyID, long dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        // A long is returned so that unsigned 32-bit values up to 4294967295 stay positive.
        return m_propertyInfoMap.get(propertyID).getValueUInt();
    }

    public long getPropertyValueULong(short propertyID, long dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        return m_propertyInfoMap.get(propertyID).getValueLong();
    }

    public int getPropertyValueUShort(short propertyID, int dfltValue) {
        if (!m_propertyInfoMap.containsKey(propertyID)) {
            return dfltValue;
        }

        // The result is returned as an int, so values run from 0 to 65535.
        return m_propertyInfoMap.get(propertyID).getValueUShort();
    }

    public boolean getRelativePixelScale(Scale scale) {
        // The pair is returned only when both factors exist; otherwise the passed Scale is
        // untouched.
        if (hasValueForProperty(PROP_RELATIVE_PIXEL_SCALE_X) && hasValueForProperty(PROP_RELATIVE_PIXEL_SCALE_Y)) {
            scale.set(getPropertyValueFloat(PROP_RELATIVE_PIXEL_SCALE_X, 0), getPropertyValueFloat(PROP_RELATIVE_PIXEL_SCALE_Y, 0));

            return true;
        }

        return false;
    }

    public boolean getRelativeRangedPixelScale(RangedScale scale, int index) {
        // The count is -1 when the list is absent. A negative index passes the bound check, but
        // the read below then throws and the method returns false.
        int elementCount = getRelativeRangedPixelScalesCount();
        if (!hasValueForProperty(PROP_RELATIVE_PIXEL_SCALE_LIST) || index >= elementCount) {
            return false;
        }

        // Little-endian order matches the order setRelativeRangedPixelScale writes with.
        ByteBuffer buffer = ByteBuffer.wrap(m_propertyInfoMap.get(PROP_RELATIVE_PIXEL_SCALE_LIST).getValueByteArray())
                .order(ByteOrder.LITTLE_ENDIAN);

        try {
            // Each entry takes 12 bytes, so index 2 starts at offset 24.
            scale.deserializeFromBuffer(buffer, index * RangedScale.calcSerializedSize());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean getRelativeRangedPixelScales(RangedScale[] rangeList) {
        // At most min(rangeList.length, elementCount) entries are filled. Every slot read must
        // already hold a RangedScale; a null slot throws inside the try, which is logged and
        // returns false, leaving earlier slots filled.
        int elementCount = getRelativeRangedPixelScalesCount();
        if (!hasValueForProperty(PROP_RELATIVE_PIXEL_SCALE_LIST)) {
            return false;
        }

        ByteBuffer buffer = ByteBuffer.wrap(m_propertyInfoMap.get(PROP_RELATIVE_PIXEL_SCALE_LIST).getValueByteArray())
                .order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < Math.min(rangeList.length, elementCount); i++) {
            try {
                rangeList[i].deserializeFromBuffer(buffer, i * RangedScale.calcSerializedSize());
            } catch (Exception e) {
                MCSLogger.log(MCSLogger.eWarning, this.getClass().getSimpleName(), "Fail to deserialize from Buffer: " + e);
                return false;
            }
        }
        return true;
    }

    public int getRelativeRangedPixelScalesCount() {
        // The -1 separates an absent list from a present but empty one, which gives 0.
        if (!hasValueForProperty(PROP_RELATIVE_PIXEL_SCALE_LIST)) return -1;

        // Integer division drops partial entries; 36 bytes give 3 entries, and 30 bytes give 2
        // with the trailing 6 bytes ignored.
        return getValueSizeForProperty(PROP_RELATIVE_PIXEL_SCALE_LIST) / RangedScale.calcSerializedSize();
    }

    public boolean getSrcActionRect(Rect srcActionRect) {
        if (hasValueForProperty(PROP_SRC_RECT_RIGHT) && hasValueForProperty(PROP_SRC_RECT_BOTTOM)) {
            // Only RIGHT and BOTTOM must exist; a missing LEFT or TOP becomes 0.
            srcActionRect.set(getPropertyValueUShort(PROP_SRC_RECT_LEFT, 0), getPropertyValueUShort(PROP_SRC_RECT_TOP, 0),
                    getPropertyValueUShort(PROP_SRC_RECT_RIGHT, 0), getPropertyValueUShort(PROP_SRC_RECT_BOTTOM, 0));

            // Check if orientation is set, if so set the rectangle orientation
            if (hasValueForProperty(PROP_SRC_RECT_ORIENTATION)) {
                // The byte is matched against enum ordinals: ePortrait 0, eReversePortrait 1,
                // eLandscape 2, eReverseLandscape 3. A 4 (eUndefined) or any other value leaves
                // the rect's orientation as it was. The default is never used, because presence
                // was checked just above.
                short orientation = getPropertyValueUByte(PROP_SRC_RECT_ORIENTATION, (byte) Rect.ERectOrientation.eUndefined.ordinal());

                if (orientation == Rect.ERectOrientation.ePortrait.ordinal()) {
                    srcActionRect.setOrientation(Rect.ERectOrientation.ePortrait);
                } else if (orientation == Rect.ERectOrientation.eLandscape.ordinal()) {
                    srcActionRect.setOrientation(Rect.ERectOrientation.eLandscape);
                } else if (orientation == Rect.ERectOrientation.eReverseLandscape.ordinal()) {
                    srcActionRect.setOrientation(Rect.ERectOrientation.eReverseLandscape);
                } else if (orientation == Rect.ERectOrientation.eReversePortrait.ordinal()) {
                    srcActionRect.setOrientation(Rect.ERectOrientation.eReversePortrait);
                }
            }

            return true;
        }

        return false;
    }

    public boolean getStartTargetPosition(Position targetPosition) {
        if (hasValueForProperty(PROP_MOUSE_TARGET_POSITION_X) && hasValueForProperty(PROP_MOUSE_TARGET_POSITION_Y)) {
            targetPosition.set(getPropertyValueUShort(PROP_MOUSE_TARGET_POSITION_X, 0),
                    getPropertyValueUShort(PROP_MOUSE_TARGET_POSITION_Y, 0));

            return true;
        }

        return false;
    }

    public boolean getTargetAreaRect(Rect targetAreaRect) {
        if (hasValueForProperty(PROP_TARGET_RECT_RIGHT) && hasValueForProperty(PROP_TARGET_RECT_BOTTOM)) {
            targetAreaRect.set(getPropertyValueUShort(PROP_TARGET_RECT_LEFT, 0), getPropertyValueUShort(PROP_TARGET_RECT_TOP, 0),
                    getPropertyValueUShort(PROP_TARGET_RECT_RIGHT, 0), getPropertyValueUShort(PROP_TARGET_RECT_BOTTOM, 0));

            // Check if orientation is set, if so set the rectangle orientation
            if (hasValueForProperty(PROP_TARGET_RECT_ORIENTATION)) {
                // This uses the same ordinal mapping as getSrcActionRect, so the stored value 2
                // sets eLandscape and unknown values change nothing.
                short orientation = getPropertyValueUByte(PROP_TARGET_RECT_ORIENTATION, (byte) Rect.ERectOrientation.eUndefined.ordinal());

                if (orientation == Rect.ERectOrientation.ePortrait.ordinal()) {
                    targetAreaRect.setOrientation(Rect.ERectOrientation.ePortrait);
                } else if (orientation == Rect.ERectOrientation.eLandscape.ordinal()) {
                    targetAreaRect.setOrientation(Rect.ERectOrientation.eLandscape);
                } else if (orientation == Rect.ERectOrientation.eReverseLandscape.ordinal()) {
                    targetAreaRect.setOrientation(Rect.ERectOrientation.eReverseLandscape);
                } else if (orientation == Rect.ERectOrientation.eReversePortrait.ordinal()) {
                    targetAreaRect.setOrientation(Rect.ERectOrientation.eReversePortrait);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Gets the size of the specified property.
     *
     * @param propertyID
     * @return -property value size.
     */
    public int getValueSizeForProperty(short propertyID) {
        if (m_propertyInfoMap.containsKey(propertyID)) {
            // This returns the stored value's size, or 0 when the ID is absent, which
            // getRelativeRangedPixelScalesCount divides by 12.
            return m_propertyInfoMap.get(propertyID).getValueSize();
        }

        return 0;
    }

    public boolean hasValueForProperty(short propertyID) {
        return m_propertyInfoMap.containsKey(propertyID);
    }

    /**
     * Reads the HID property info items from the buffer.
     *
     * @param buf         Buffer to read data from.
     * @param offset      offset Buffer offset.
     * @param propertyIDs number of properties to read.
     * @throws IllegalArgumentException
     * @throws IndexOutOfBoundsException
     */
    public void readFromBuffer(DataBuffer buf, int offset, short propertyIDs) throws IllegalArgumentException, IndexOutOfBoundsException {
        // Each item decodes at the offset returned by the previous one. The map is not cleared, so
        // entries are merged into any already present, and a repeated ID keeps the last one read.
        // A count of zero or less reads nothing, and the final offset is not returned.
        for (int itemIndex = 0; itemIndex < propertyIDs; itemIndex++) {
            HIDPropertyInfo propInfo = new HIDPropertyInfo();
            offset = propInfo.readFromBuffer(buf, offset);
            m_propertyInfoMap.put(propInfo.getPropertyId(), propInfo);
        }
    }

    public void setClickOffset(Offset position) {
        // Every setter uses override true, replacing existing values. The HIDPropertyInfo
        // constructor overload is chosen by the argument's Java type, which is short here.
        addProperty(new HIDPropertyInfo(PROP_MOUSE_OFFSET_X, position.offsetX), true);
        addProperty(new HIDPropertyInfo(PROP_MOUSE_OFFSET_Y, position.offsetY), true);
    }

    public void setClickPosition(Position position) {
        // posX and posY are int, so the int overload of HIDPropertyInfo is used even though the
        // IDs carry the 16-bit unsigned type.
        addProperty(new HIDPropertyInfo(PROP_MOUSE_POSITION_X, position.posX), true);
        addProperty(new HIDPropertyInfo(PROP_MOUSE_POSITION_Y, position.posY), true);
    }

    public void setExclusionAreaRect(Rect exclusionAreaRect) {
        // Only the four edges are stored; the exclusion rect has no orientation property.
        addProperty(new HIDPropertyInfo(PROP_EXCLUSION_RECT_LEFT, exclusionAreaRect.left), true);
        addProperty(new HIDPropertyInfo(PROP_EXCLUSION_RECT_RIGHT, exclusionAreaRect.right), true);
        addProperty(new HIDPropertyInfo(PROP_EXCLUSION_RECT_TOP, exclusionAreaRect.top), true);
        addProperty(new HIDPropertyInfo(PROP_EXCLUSION_RECT_BOTTOM, exclusionAreaRect.bottom), true);
    }

    public void setMouseDockOffset(Offset mouseDockOffset) {
        addProperty(new HIDPropertyInfo(PROP_MOUSE_DOCK_OFFSET_X, mouseDockOffset.offsetX), true);
        addProperty(new HIDPropertyInfo(PROP_MOUSE_DOCK_OFFSET_Y, mouseDockOffset.offsetY), true);
    }

    public void setPhoneScreenSize(int phoneScreenWidth, int phoneScreenHeight) {
        addProperty(new HIDPropertyInfo(PROP_PHONE_SCREEN_WIDTH, phoneScreenWidth), true);
        addProperty(new HIDPropertyInfo(PROP_PHONE_SCREEN_HEIGHT, phoneScreenHeight), true);
    }

    public void setRelativePixelScale(Scale scale) {
        // The float overload is used here, matching the 32-bit float type nibble of these IDs.
        addProperty(new HIDPropertyInfo(PROP_RELATIVE_PIXEL_SCALE_X, scale.scaleX), true);
        addProperty(new HIDPropertyInfo(PROP_RELATIVE_PIXEL_SCALE_Y, scale.scaleY), true);
    }

    public void setRelativeRangedPixelScale(RangedScale[] rangeList, int valueCount) {

        // The array is sized to exactly valueCount entries of 12 bytes; valueCount must not exceed
        // rangeList.length, and 0 stores an empty list.
        byte byteArray[] = new byte[RangedScale.calcSerializedSize() * valueCount];

        // Same byte order as used when reading the list back
        ByteBuffer wrapped = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < valueCount; i++) {
            // Relative puts advance the buffer position by 12 bytes per entry, so entry i lands at
            // i * 12, the offset the getters read from.
            rangeList[i].serializeToBuffer(wrapped);
        }

        // Any previously stored list is replaced as a whole.
        addProperty(new HIDPropertyInfo(PROP_RELATIVE_PIXEL_SCALE_LIST, byteArray), true);
    }

    public void setSrcActionRect(Rect srcActionRect) {
        addProperty(new HIDPropertyInfo(PROP_SRC_RECT_LEFT, srcActionRect.left), true);
        addProperty(new HIDPropertyInfo(PROP_SRC_RECT_TOP, srcActionRect.top), true);
        addProperty(new HIDPropertyInfo(PROP_SRC_RECT_RIGHT, srcActionRect.right), true);
        addProperty(new HIDPropertyInfo(PROP_SRC_RECT_BOTTOM, srcActionRect.bottom), true);
        // getOrientation may derive the orientation from the edges when none was set, so a derived
        // value is stored too. Ordinals 0 to 4 fit in a byte unchanged.
        addProperty(new HIDPropertyInfo(PROP_SRC_RECT_ORIENTATION, (byte) (srcActionRect.getOrientation().ordinal() & 0xFF)), true);
        // The same byte is stored again under the signed-type ID.
        addProperty(new HIDPropertyInfo(PROP_SRC_RECT_ORIENTATION_INT, (byte) (srcActionRect.getOrientation().ordinal() & 0xFF)), true);
    }

    public void setStartTargetPosition(Position targetPosition) {
        addProperty(new HIDPropertyInfo(PROP_MOUSE_TARGET_POSITION_X, targetPosition.posX), true);
        addProperty(new HIDPropertyInfo(PROP_MOUSE_TARGET_POSITION_Y, targetPosition.posY), true);
    }

    public void setTargetAreaRect(Rect targetAreaRect) {
        addProperty(new HIDPropertyInfo(PROP_TARGET_RECT_LEFT, targetAreaRect.left), true);
        // The order of these calls does not matter, since each ID is a separate map key.
        addProperty(new HIDPropertyInfo(PROP_TARGET_RECT_RIGHT, targetAreaRect.right), true);
        addProperty(new HIDPropertyInfo(PROP_TARGET_RECT_TOP, targetAreaRect.top), true);
        addProperty(new HIDPropertyInfo(PROP_TARGET_RECT_BOTTOM, targetAreaRect.bottom), true);
        addProperty(new HIDPropertyInfo(PROP_TARGET_RECT_ORIENTATION, (byte) (targetAreaRect.getOrientation().ordinal() & 0xFF)), true);
        addProperty(new HIDPropertyInfo(PROP_TARGET_RECT_ORIENTATION_INT, (byte) (targetAreaRect.getOrientation().ordinal() & 0xFF)), true);
    }

    /**
     * Writes the property infos to buffer.
     *
     * @param buf    Buffer to write to.
     * @param offset offset Buffer offset.
     * @return -buffer offset.
     * @throws IndexOutOfBoundsException
     */
    public int writeToBuffer(DataBuffer buf, int offset) throws IndexOutOfBoundsException {
        //
        // Make sure there's enough room in the buffer for all the properties and their values
        //
        if (calcSerializedSize() + offset > buf.getSize()) {
            throw new IndexOutOfBoundsException("Can't fit all the properties");
        }

        // The size check above throws before any byte is written, so a buffer that is too small is
        // never half-filled. The properties are written in HashMap iteration order, which the map
        // does not fix.
        for (HIDPropertyInfo paramInfo : m_propertyInfoMap.values()) {
            offset = paramInfo.writeToBuffer(buf, offset);
        }

        // This is the offset just past the last property; for example, starting at 10 with 24
        // bytes of properties returns 34.
        return offset;
    }

    public static class Scale {
        public float scaleX;
        public float scaleY;

        public Scale() {
        }

        public Scale(float _scaleX, float _scaleY) {
            scaleX = _scaleX;
            scaleY = _scaleY;
        }

        public boolean isSet() {
            // The scale counts as set if either factor is positive; zero or negative factors on
            // both axes count as unset.
            return scaleX > 0 || scaleY > 0;
        }

        public void set(float _scaleX, float _scaleY) {
            scaleX = _scaleX;
            scaleY = _scaleY;
        }

        @Override
        public String toString() {
            return "[" + scaleX + "," + scaleY + "]";
        }
    }

    public static class RangedScale {
        public float scaleX;
        public float scaleY;
        public short lowerBound;
        public short upperBound;

        public RangedScale(float _scaleX, float _scaleY, short _lowerBound, short _upperBound) {
            set(_scaleX, _scaleY, _lowerBound, _upperBound);
        }

        public RangedScale() {
        }

        public static int calcSerializedSize() {
            // Two 4-byte floats and two 2-byte shorts make 12 bytes per entry.
            return 4 * 2 + 2 * 2;
        }

        public void deserializeFromBuffer(ByteBuffer buffer, int i) {
            // These are absolute reads, so the buffer position never moves and one buffer serves
            // every index.
            float x = buffer.getFloat(i);
            // i is advanced by 4 here, so the two shorts below come from the original i + 8 and i
            // + 10.
            float y = buffer.getFloat(i += 4);
            short start = buffer.getShort(i + 4);
            short end = buffer.getShort(i + 6);
            set(x, y, start, end);
        }

        public void serializeToBuffer(ByteBuffer wrapped) {
            // Relative puts write the same field order that deserializeFromBuffer reads back.
            wrapped.putFloat(scaleX);
            wrapped.putFloat(scaleY);
            wrapped.putShort(lowerBound);
            wrapped.putShort(upperBound);
        }

        public void set(float _scaleX, float _scaleY, short _lowerBound, short _upperBound) {
            scaleX = _scaleX;
            scaleY = _scaleY;
            lowerBound = _lowerBound;
            upperBound = _upperBound;
        }

    }

    public static class Position {
        public int posX;
        public int posY;

        public Position() {
        }

        public Position(int _posX, int _posY) {
            posX = _posX;
            posY = _posY;
        }

        public void set(int _posX, int _posY) {
            posX = _posX;
            posY = _posY;
        }

        @Override
        public String toString() {
            return "[" + posX + "," + posY + "]";
        }
    }

    public static class Offset {
        public short offsetX;
        public short offsetY;

        public Offset() {
        }

        public Offset(short _offsetX, short _offsetY) {
            offsetX = _offsetX;
            offsetY = _offsetY;
        }

        public void set(short _offsetX, short _offsetY) {
            offsetX = _offsetX;
            offsetY = _offsetY;
        }

        @Override
        public String toString() {
            return "[" + offsetX + "," + offsetY + "]";
        }
    }

    public static class Rect {
        public int left;
        public int top;
        public int right;
        public int bottom;
        /**
         * eUndefined here makes getOrientation derive an orientation from the edges.
         */
        private ERectOrientation m_orientation = ERectOrientation.eUndefined;

        public Rect(int _left, int _top, int _right, int _bottom) {
            set(_left, _top, _right, _bottom);
        }

        public Rect(int _left, int _top, int _right, int _bottom, ERectOrientation rectOrientation) {
            // The orientation is applied after the edges; an explicit eUndefined keeps derivation
            // active.
            this(_left, _top, _right, _bottom);
            setOrientation(rectOrientation);
        }

        public Rect() {
        }

        /**
         * Rect enum with the different screen orientations.
         */
        public enum ERectOrientation {
            /**
             * The ordinals of these values are what the orientation properties carry, so
             * reordering them changes the encoded values.
             */
            ePortrait,      //!< Rect: Top & Left Dock edges valid (Positions>= 0)
            eReversePortrait,   //!< Rect: Right & Bottom Dock edges valid
            eLandscape,     //!< Rect: Left & Bottom Dock edges valid
            eReverseLandscape,  //!< Rect: Right & Top Dock edges valid
            eUndefined,
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Rect)) return false;

            Rect other = (Rect) o;
            // This compares the stored field, not getOrientation, so a rect with a derived
            // ePortrait is not equal to the same edges with ePortrait set explicitly.
            return left == other.left && top == other.top && right == other.right && bottom == other.bottom && m_orientation == other.m_orientation;
        }

        public int getCenterX() {
            // Integer division truncates, so left 100 and right 301 give 100 + 100 = 200.
            return left + width() / 2;
        }

        public int getCenterY() {
            return top + height() / 2;
        }

        /**
         * Gets the rect orientation. If no orientation was set explicitly, it is derived from which pair of edges is zero
         * for a non-empty rectangle with non-negative coordinates.
         *
         * @return - Orientation
         */
        public ERectOrientation getOrientation() {
            if (m_orientation != ERectOrientation.eUndefined) {
                return m_orientation;
            }

            // Derivation needs non-negative edges and a non-zero width and height. For example,
            // (0,0,800,480) gives ePortrait and (0,480,800,0) gives eLandscape. Any other shape
            // stays eUndefined.
            if (isRectQuadrant1() && width() != 0 && height() != 0) {
                if (left == 0 && top == 0) { // Top Left Corner
                    return ERectOrientation.ePortrait;
                } else if (right == 0 && bottom == 0) { // Bottom Right Corner
                    return ERectOrientation.eReversePortrait;
                } else if (left == 0 && bottom == 0) { // Bottom Left Corner
                    return ERectOrientation.eLandscape;
                } else if (right == 0 && top == 0) { // Top Right Corner
                    return ERectOrientation.eReverseLandscape;
                }
            }

            return ERectOrientation.eUndefined;
        }

        public int height() {
            // Math.abs makes the height positive even when top is greater than bottom.
            return Math.abs(bottom - top);
        }

        public boolean isPointInRect(int x, int y) {
            // All four edges are inclusive; if left is greater than right, no x can satisfy the
            // test.
            return x >= left && x <= right && y >= top && y <= bottom;
        }

        public boolean isRectQuadrant1() {
            // This checks only that all four edges are non-negative; it does not check that the
            // rect is non-empty.
            return left >= 0 && top >= 0 && bottom >= 0 && right >= 0;
        }

        public void set(int _left, int _top, int _right, int _bottom) {
            left = _left;
            top = _top;
            right = _right;
            bottom = _bottom;
        }

        public void setOrientation(ERectOrientation orientation) {
            m_orientation = orientation;
        }

        @Override
        public String toString() {
            // This prints the stored orientation field, so an undefined rect shows eUndefined even
            // when getOrientation would derive a value.
            return "[" + left + "," + top + "," + right + "," + bottom + " ; orientation=" + m_orientation.toString() + "]";
        }

        public int width() {
            return Math.abs(right - left);
        }
    }
}
