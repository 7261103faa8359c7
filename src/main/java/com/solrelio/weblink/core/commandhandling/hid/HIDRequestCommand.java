package com.solrelio.weblink.core.commandhandling.hid;

import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.commandhandling.Command;

/**
 * Defines the format of a Request HID. This class is used to create and parse commands.
 * There are three possible request types. Start, Stop and sendEvent
 * - RequestType is 2 bytes (the request indicate Start, Stop, Event)
 * - HIDType is the type of HID event (Mouse, Consumer, touch, keyboard etc..)
 * - device ID is 2 bytes
 * - request Id is 2 bytes used by the sender to associate a response with a request
 * - property count 2 bytes indicating how many properties are associated with this request.
 * - Array of Properties see {@link com.solrelio.weblink.core.commandhandling.hid.HIDRequestProperties}
 */
public class HIDRequestCommand extends Command {

    /**
     * Five 2-byte fields: action, device type, device id, request id and property count.
     */
    private static final int FIXED_PAYLOAD_SIZE = 10;

    public static final short ID = 0x00B0;

    // Defines the different action types that requires information from the other side of the connection.
    public enum ERequestAction {
        RA_NONE((short) 0),
        RA_START((short) 1),
        RA_STOP((short) 2),
        RA_SEND_EVENT((short) 3);

        private final short m_value;

        ERequestAction(short value) {
            m_value = value;
        }

        public short getValue() {
            return m_value;
        }

        /**
         * Unknown values map to RA_NONE instead of throwing. This overload takes a short, so it
         * does not replace the enum's own valueOf(String).
         */
        public static ERequestAction valueOf(short type) {
            for (ERequestAction e : values()) {
                if (e.getValue() == type) return e;
            }
            return RA_NONE;
        }
    };

    // Defines the different type of HID
    public enum EHIDType {
        HT_NONE((short) 0),
        HT_MOUSE((short) 1),
        HT_SINGLE_TOUCH((short) 2),
        HT_MULTI_TOUCH((short) 3),
        HT_KEYBOARD((short) 4),
        HT_CONSUMER((short) 5),
        HT_CONSUMER_KEYBOARD((short) 6),
        HT_STYLUS((short) 7);

        private final short m_value;

        EHIDType(short value) {
            m_value = value;
        }

        public short getValue() {
            return m_value;
        }

        /**
         * Unknown values map to HT_NONE instead of throwing.
         */
        public static EHIDType valueOf(short type) {
            for (EHIDType e : values()) {
                if (e.getValue() == type) return e;
            }
            return HT_NONE;
        }
    };

    /**
     * Offsets are header, header+2, +4, +6 and +8. Properties start at header+10, right after the
     * fixed payload.
     */
    private static final int ACTION_OFFSET = BINARY_HEADER_SIZE;
    private static final int DEVICE_TYPE_OFFSET = ACTION_OFFSET + 2;
    private static final int DEVICE_ID_OFFSET = DEVICE_TYPE_OFFSET + 2;
    private static final int REQUEST_ID_OFFSET = DEVICE_ID_OFFSET + 2;
    private static final int PROPERTY_COUNT_OFFSET = REQUEST_ID_OFFSET + 2;
    private static final int FIRST_PROPERTY_OFFSET = PROPERTY_COUNT_OFFSET + 2;

    private HIDRequestProperties m_properties = null;

    public HIDRequestCommand(DataBuffer container) {
        super(container);
    }

    /**
     * The buffer is sized before anything is written. The property bytes written later must fit in
     * calcSerializedSize().
     */
    private static int calculatePayloadSize(HIDRequestProperties properties) {
        return (properties == null) ? FIXED_PAYLOAD_SIZE
                : FIXED_PAYLOAD_SIZE + properties.calcSerializedSize();
    }

    /**
     * Gets the action type
     * @return the action type (Start, stop, sendEvent)
     */
    public ERequestAction getAction() {
        return ERequestAction.valueOf(m_binaryCommandContainer.getShort(ACTION_OFFSET));
    }

    /**
     * Gets the device ID
     * @return device ID
     */
    public short getDeviceId() {
        return m_binaryCommandContainer.getShort(DEVICE_ID_OFFSET);
    }

    /**
     * Gets the device type
     * @return one of the defined device types
     */
    public EHIDType getDeviceType() {
        return EHIDType.valueOf(m_binaryCommandContainer.getShort(DEVICE_TYPE_OFFSET));
    }

    /**
     * Gets the properties for the current request
     * @return the properties
     */
    public HIDRequestProperties getProperties() {
        // Parsed once and cached, so later calls return the same object. Any changes made to it
        // are not written back to the buffer.
        if (m_properties == null) {
            m_properties = new HIDRequestProperties();
            // The count comes from the buffer, so a received command's property list is limited to
            // that number.
            short propCount = m_binaryCommandContainer.getShort(PROPERTY_COUNT_OFFSET);
            m_properties.readFromBuffer(m_binaryCommandContainer, FIRST_PROPERTY_OFFSET, propCount);
        }
        return m_properties;
    }

    /**
     * Gets the request ID
     * @return the request ID
     */
    public short getRequestId() {
        return m_binaryCommandContainer.getShort(REQUEST_ID_OFFSET);
    }

    /**
     * Constructor used to create a request command.
     * @param type of request (Start, Stop, sendEvent)
     * @param deviceType type of device (mouse, consumer, touch etc..)
     * @param deviceId the device ID
     * @param requestId this ID is used by the caller to match
     *                  a request to its response.
     * @param properties the properties that identify the event being sent or
     *                   the subscription request.
     */
    public HIDRequestCommand(ERequestAction type, EHIDType deviceType, short deviceId, short requestId, HIDRequestProperties properties) {
        super(ID, calculatePayloadSize(properties));
        // Keeps the caller's object, so getProperties returns that same instance rather than
        // re-parsing the buffer.
        m_properties = properties;
        // A null type or deviceType throws NullPointerException here.
        m_binaryCommandContainer.putShort(ACTION_OFFSET, type.getValue());
        m_binaryCommandContainer.putShort(DEVICE_TYPE_OFFSET, deviceType.getValue());
        m_binaryCommandContainer.putShort(DEVICE_ID_OFFSET, deviceId);
        m_binaryCommandContainer.putShort(REQUEST_ID_OFFSET, requestId);
        // A null properties argument gives a count of 0 and a 10-byte payload. getProperties then
        // parses an empty list from the buffer.
        short propCount = m_properties != null ? m_properties.getPropertyCount() : 0;
        m_binaryCommandContainer.putShort(PROPERTY_COUNT_OFFSET, propCount);

        if (m_properties != null) {
            // This must come after the count is written. The count field and the serialized list
            // describe the same properties.
            m_properties.writeToBuffer(m_binaryCommandContainer, FIRST_PROPERTY_OFFSET);
        }
    }
}
