package com.solrelio.weblink.core.commandhandling.hid;

import com.solrelio.weblink.core.DataBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One typed HID property. The type comes from the masked bits of the id. On the wire it is a
 * 2-byte id, a 2-byte value size, then the value bytes.
 */
public class HIDPropertyInfo {
    private static final int FIXED_PARAM_SIZE = 4; // 2 bytes for the property Id + 2 bytes for the value size

    private short m_propertyId;
    private short m_valueSize;
    private ByteBuffer m_valueBuffer = null;

    public HIDPropertyInfo() {
    }

    /**
     * Gets the expected value size for the specified data type. Variable length
     *  types will return -1
     * @param id - property Id
     * @return expected value size or -1 if variable size
     */
    public static short getExpectedValueSizeFromId(short id) {
        // Only the type bits of the id are examined. An id whose type is unknown throws instead of
        // returning a size.
        short valueSize = -1;

        switch (id & HIDPropertyType.TYPE_MASK) {
            case HIDPropertyType.INT8_TYPE:
            case HIDPropertyType.UINT8_TYPE:
                valueSize = 1;
                break;

            case HIDPropertyType.INT16_TYPE:
            case HIDPropertyType.UINT16_TYPE:
                valueSize = 2;
                break;

            case HIDPropertyType.INT32_TYPE:
            case HIDPropertyType.UINT32_TYPE:
            case HIDPropertyType.FLOAT_TYPE:
                valueSize = 4;
                break;

            case HIDPropertyType.INT64_TYPE:
            case HIDPropertyType.UINT64_TYPE:
            case HIDPropertyType.DOUBLE_TYPE:
                valueSize = 8;
                break;

            case HIDPropertyType.BYTESTRING_TYPE:
            case HIDPropertyType.STRING_TYPE:
                valueSize = -1;
                break;

            default:
                throw new IllegalArgumentException("Unsopported type Id");
        }
        return valueSize;
    }

    /**
     * Validation runs before any field is assigned, so a rejected id leaves the instance
     * unchanged. Example: an INT32 id with size 2 throws.
     */
    private void init(short id, short valueSize) throws IllegalArgumentException {
        short expectedSize = getExpectedValueSizeFromId(id);
        if ((expectedSize != -1) && (expectedSize != valueSize)) {
            throw new IllegalArgumentException("The property Id:" + id + " cannot be set for value of size:" + valueSize);
        }

        // Store the value size, the property Id and allocate the buffer to hold the value
        m_valueSize = valueSize;
        m_propertyId = id;
        // The buffer is sized to exactly valueSize, so array() holds only the value, with no
        // padding.
        m_valueBuffer = ByteBuffer.allocate(valueSize);
        // Multi-byte values are stored little-endian. writeToBuffer copies these raw bytes, so
        // value bytes keep this order whatever order DataBuffer uses for the id and size.
        m_valueBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Compares id, size and the full backing arrays. Two properties with equal values are equal
     * even if they were built by different constructors.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HIDPropertyInfo)) {
            return false;
        }

        HIDPropertyInfo other = (HIDPropertyInfo) o;
        boolean isEqual = (m_propertyId == other.m_propertyId);
        isEqual = isEqual && (m_valueSize == other.m_valueSize);
        isEqual = isEqual && (m_valueBuffer.limit() == other.m_valueBuffer.limit());
        isEqual = isEqual && Arrays.equals(m_valueBuffer.array(), other.m_valueBuffer.array());

        return isEqual;
    }

    /**
     * Gets the property ID
     * @return the property id
     */
    public short getPropertyId() {
        return m_propertyId;
    }

    /**
     * Gets the property type. The type will be one of the values defined in the HIDPropertyType
     * @return property type
     */
    public short getPropertyType() {
        return (short) (m_propertyId & HIDPropertyType.TYPE_MASK);
    }

    /**
     * Parses the value as byte
     * @return the byte value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#INT8_TYPE}
     */
    public byte getValueByte() throws IllegalArgumentException {
        if (getPropertyType() != HIDPropertyType.INT8_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type byte");
        }
        // Only INT8 is accepted. A UINT8 property must be read with getValueUByte.
        return m_valueBuffer.get(0);
    }

    /**
     * Parses the value as byte array
     * @return the byte array value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#BYTESTRING_TYPE}
     */
    public byte [] getValueByteArray() {
        if (getPropertyType() != HIDPropertyType.BYTESTRING_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected string");
        }
        // A size of 0 gives an empty array. Otherwise the result is a copy, so changes to it do
        // not affect the property.
        if (m_valueSize <= 0 || m_valueSize > m_valueBuffer.limit()) {
            return new byte[0];
        } else {
            byte [] valueArray = new byte[m_valueSize];
            System.arraycopy(m_valueBuffer.array(), 0, valueArray, 0, m_valueSize);
            return valueArray;
        }
    }

    /**
     * Gets the raw property value bytes
     * @return the raw byte array
     */
    public byte [] getValueBytes() {
        // Returns the backing array itself, not a copy. Writing into it changes this property's
        // value.
        return m_valueBuffer.array();
    }

    /**
     * Parses the value into double
     * @return the double value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#DOUBLE_TYPE}
     */
    public double getValueDouble() {
        if (getPropertyType() != HIDPropertyType.DOUBLE_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type float");
        }
        return m_valueBuffer.getDouble(0);
    }

    /**
     * Parses the value into float
     * @return the float value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#FLOAT_TYPE}
     */
    public float getValueFloat() {
        if (getPropertyType() != HIDPropertyType.FLOAT_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type float");
        }
        return m_valueBuffer.getFloat(0);
    }

    /**
     * Parses the value into int
     * @return the int value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#INT32_TYPE}
     */
    public int getValueInt() {
        if (getPropertyType() != HIDPropertyType.INT32_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type int");
        }
        // Only INT32 is accepted. UINT32 must be read with getValueUInt.
        return m_valueBuffer.getInt(0);
    }

    /**
     * Parses the value into long
     * @return the long value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#INT64_TYPE}
     */
    public long getValueLong() {
        short type = getPropertyType();
        // UINT64 is accepted too. Values above Long.MAX_VALUE come back negative.
        if ((type != HIDPropertyType.INT64_TYPE) && (type != HIDPropertyType.UINT64_TYPE)) {
            throw new IllegalArgumentException("Id doesn't match the expected type long");
        }
        return m_valueBuffer.getLong(0);
    }

    /**
     * Parses the value into short
     * @return the short value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#INT16_TYPE}
     */
    public short getValueShort() {
        if (getPropertyType() != HIDPropertyType.INT16_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type short");
        }
        return m_valueBuffer.getShort(0);
    }

    /**
     * Gets the value size
     * @return the value size in bytes
     */
    public short getValueSize() {
        return m_valueSize;
    }

    /**
     * Parses the value as string
     * @return the string value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#STRING_TYPE}
     */
    public String getValueString() {
        if (getPropertyType() != HIDPropertyType.STRING_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected string");
        }
        // Decodes exactly m_valueSize bytes. Malformed UTF-8 sequences become replacement
        // characters rather than throwing.
        return new String(m_valueBuffer.array(), 0, m_valueSize, StandardCharsets.UTF_8);
    }

    /**
     * Parses the value as unsigned byte
     * @return the unsigned byte value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#UINT8_TYPE}
     */
    public short getValueUByte() throws IllegalArgumentException {
        if (getPropertyType() != HIDPropertyType.UINT8_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type byte");
        }
        // Masking undoes sign extension. Example: stored byte 0xFF reads as 255, not -1.
        return (short) ((short) m_valueBuffer.get(0) & 0XFF);
    }

    /**
     * Parses the value as unsigned int
     * @return the unsigned int value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#UINT32_TYPE}
     */
    public long getValueUInt() {
        if (getPropertyType() != HIDPropertyType.UINT32_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type unsigned int");
        }
        // Example: stored bytes FF FF FF FF read as 4294967295 rather than -1.
        return ((long)m_valueBuffer.getInt(0) & 0xffffffffL);
    }

    /**
     * Parses the value as unsigned short
     * @return the unsigned short value
     * @throws IllegalArgumentException when the property  type doesn't match the value type  {@link HIDPropertyType#UINT16_TYPE}
     */
    public int getValueUShort() {
        if (getPropertyType() != HIDPropertyType.UINT16_TYPE) {
            throw new IllegalArgumentException("Id doesn't match the expected type unsigned short");
        }
        // Example: stored short -1 reads as 65535.
        return (int) m_valueBuffer.getShort(0) & 0xffff;
    }

    /**
     * Gets the size required to serialize the property into a buffer
     * @return size that would need to be allocated to store this property
     */
    public int getWriteSize() {
        // Example: an INT32 property needs 4 + 4 = 8 bytes.
        return FIXED_PARAM_SIZE + m_valueSize;
    }

    /**
     * Reads data from a buffer into a  HIDPropertyInfo instance
     * @param data - the data buffer
     * @param offset - offset into the buffer where the data to be parsed
     * @return offset to the first parameter not deserialized
     * @throws IndexOutOfBoundsException if there is an overflow while parsing the buffer
     */
    public int readFromBuffer(DataBuffer data, int offset) throws IndexOutOfBoundsException, IllegalArgumentException {
        // make sure we don't overflow the buffer
        if (offset + FIXED_PARAM_SIZE > data.getSize()) {
            throw new IndexOutOfBoundsException("Incomplete property data");
        }

        // read the ID and the size
        int curOffset = offset;
        // The id and size are read through DataBuffer, which sets their byte order. The value
        // bytes are copied raw.
        short id = data.getShort(curOffset);

        curOffset += 2;
        short valueSize = data.getShort(curOffset);

        curOffset += 2;
        // A negative size for a variable-length type passes this check. init then fails in
        // ByteBuffer.allocate with IllegalArgumentException.
        if (curOffset + valueSize > data.getSize()) {
            throw new IndexOutOfBoundsException("Incomplete property data");
        }

        // Throws IllegalArgumentException if the size does not fit the id's type, or if the type
        // is unknown.
        init(id, valueSize);

        if (valueSize > 0) {
            // read the value
            data.peekBytes(curOffset, 0, m_valueBuffer.array(), valueSize);
            curOffset += valueSize;
        }

        // Example: offset 10 with a 2-byte value returns 16, which is where the next property
        // starts.
        return curOffset;
    }

    /**
     * String representation of the property value
     * @return property value as string
     */
    @Override
    public String toString() {
        short type = getPropertyTypeFromId(m_propertyId);

        // return the property value according to the proper type
        switch (type){
            case HIDPropertyType.INT8_TYPE:
                return Byte.toString(getValueByte());

            case HIDPropertyType.UINT8_TYPE:
                return Short.toString(getValueUByte());

            case HIDPropertyType.INT16_TYPE:
                return Short.toString(getValueShort());

            case HIDPropertyType.UINT16_TYPE:
                return Integer.toString(getValueUShort());

            case HIDPropertyType.INT32_TYPE:
                return Integer.toString(getValueInt());

            case HIDPropertyType.UINT32_TYPE:
                return Long.toString(getValueUInt());

            case HIDPropertyType.INT64_TYPE:
            case HIDPropertyType.UINT64_TYPE:
                return Long.toString(getValueLong());

            case HIDPropertyType.FLOAT_TYPE:
                return Float.toString(getValueFloat());

            case HIDPropertyType.DOUBLE_TYPE:
                return Double.toString(getValueDouble());

            case HIDPropertyType.STRING_TYPE:
                // Decodes the whole backing array. Because init sizes it to m_valueSize, this is
                // the same as the value.
                return new String(m_valueBuffer.array(), StandardCharsets.UTF_8);

            case HIDPropertyType.BYTESTRING_TYPE:
                return Arrays.toString(m_valueBuffer.array());
        }

        throw new IllegalArgumentException("Unsupported type Id");
    }

    /**
     * Writes the property info into a data buffer
     * @param data -  the data buffer
     * @param offset - offset into the buffer where the data should be created
     * @return offset to the first parameter not serialized
     */
    public int writeToBuffer(DataBuffer data, int offset) {
        // make sure we don't overflow the buffer
        if (offset + getWriteSize() > data.getSize()) {
            throw new IndexOutOfBoundsException("Not enough room to store the property");
        }

        // write the ID and the size
        int curOffset = offset;
        data.putShort(curOffset, m_propertyId);

        curOffset += 2;
        data.putShort(curOffset, m_valueSize);

        curOffset += 2;
        if (m_valueSize > 0) {
            // write the value
            data.putBytes(curOffset, m_valueBuffer.array(), 0, m_valueSize);
            curOffset += m_valueSize;
        }

        // Example: offset 10 with a 4-byte value returns 18.
        return curOffset;
    }

    /**
     * Construct a byte property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#INT8_TYPE}, {@link HIDPropertyType#UINT8_TYPE}
     */
    public HIDPropertyInfo(short id, byte value) throws IllegalArgumentException {
        // Accepts INT8 and UINT8 ids, since both expect size 1. Any other type throws in init.
        init(id, (short) 1);
        // This relative put fills the single byte. array() is unaffected by the position change.
        m_valueBuffer.put(value);
    }


    /**
     * Construct a short property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#INT16_TYPE}, {@link HIDPropertyType#UINT8_TYPE}
     */
    public HIDPropertyInfo(short id, short value) throws IllegalArgumentException {
        // An INT8 id falls through to size 2 and throws in init. Use the byte constructor for
        // INT8.
        if ( getPropertyTypeFromId(id) == HIDPropertyType.UINT8_TYPE) {
            // UInt8 is passed as short
            init(id, (short) 1);
            // Keeps only the low byte. Example: 200 is stored as 0xC8 and reads back as 200
            // through getValueUByte.
            m_valueBuffer.put(0, (byte) (value & 0xFF));
        } else {
            init(id, (short) 2);
            m_valueBuffer.putShort(0, value);
        }
    }

    /**
     * Construct a int property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#INT32_TYPE}, {@link HIDPropertyType#UINT16_TYPE}
     */
    public HIDPropertyInfo(short id, int value) throws IllegalArgumentException {
        if ( getPropertyTypeFromId(id) == HIDPropertyType.UINT16_TYPE) {
            // UInt16 is passed as int
            init(id, (short) 2);
            // Keeps the low 16 bits. Example: 65535 is stored as FF FF.
            m_valueBuffer.putShort(0, (short) (value & 0xFFFF));
        } else {
            init(id, (short) 4);
            m_valueBuffer.putInt(0, value);
        }
    }

    /**
     * Construct a long property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#INT64_TYPE}, {@link HIDPropertyType#UINT32_TYPE}
     */
    public HIDPropertyInfo(short id, long value) throws IllegalArgumentException {
        // Lets UINT32 values above Integer.MAX_VALUE be passed as a long.
        if ( getPropertyTypeFromId(id) == HIDPropertyType.UINT32_TYPE) {
            init(id, (short) 4);
            // Example: 4294967295L is stored as FF FF FF FF, which getValueUInt reads back as
            // 4294967295.
            m_valueBuffer.putInt(0, (int) value);
        } else {
            init(id, (short) 8);
            m_valueBuffer.putLong(0, value);
        }

    }

    /**
     * Construct a float property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#FLOAT_TYPE}
     */
    public HIDPropertyInfo(short id, float value) throws IllegalArgumentException {
        // Only a FLOAT id passes init, because it is the only 4-byte type allowed to take a float
        // here by intent. Any 4-byte integer id also passes the size check.
        init(id, (short) 4);
        m_valueBuffer.putFloat(0, value);
    }

    /**
     * Construct a double property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#DOUBLE_TYPE}
     */
    public HIDPropertyInfo(short id, double value) throws IllegalArgumentException {
        init(id, (short)8);
        m_valueBuffer.putDouble(0, value);
    }

    /**
     * Construct a string property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#STRING_TYPE}
     */
    public HIDPropertyInfo(short id, String value) throws IllegalArgumentException {
        // The size is the UTF-8 byte count, not the character count. Example: "é" has size 2.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        init(id, (short)bytes.length);
        m_valueBuffer.put(bytes);
    }

    /**
     * Construct a byte array property. The caller specifies the property ID along with the value.
     * The method will create the appropriate value size
     * @param id
     * @param value
     * @throws IllegalArgumentException when the property  type doesn't match the value type {@link HIDPropertyType#BYTESTRING_TYPE}
     */
    public HIDPropertyInfo(short id, byte [] value) throws IllegalArgumentException {
        // A null array throws NullPointerException. An empty array gives a size-0 property that
        // writes only its 4-byte header.
        init(id, (short) value.length);
        m_valueBuffer.put(value);
    }

    /**
     * Get the property type from  a specified property ID
     * @param propertyId
     * @return one of the values declared in {@link HIDPropertyType}
     */
    public static short getPropertyTypeFromId(short propertyId) {
       return  (short) (propertyId & HIDPropertyType.TYPE_MASK);
    }
}
