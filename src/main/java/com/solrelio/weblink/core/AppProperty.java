package com.solrelio.weblink.core;

import java.util.Arrays;

/**
 * A typed property keyed by a PropertyID value. It serializes as a 2-byte ID, a 4-byte data length
 * and then the data, which is why HEADER_SIZE is 6.
 */
public class AppProperty {
	/**
	 * Constants for the supported property IDs
	 * If you add any property, make sure to increase the MaxID value
	 */
	public static class PropertyID {
		public static final short MinID = 0; // Keep this at 0 if it's the smallest
		
		public static final short Ignore = 0; // Ignore property
		
		/**
		 * Application ID
		 * (STRING)
		 */
		public static final short ApplicationID = 1;
		
		/**
		 * Display name.
		 * (STRING)
		 */
		public static final short DisplayName = 2;
		
		/**
		 * Display name language.
		 * (STRING)
		 */
		public static final short DisplayNameLanguage = 3;
		
		/**
		 * Category.
		 * (STRING)
		 */
		public static final short Category = 4;
		
		/**
		 * Preferred width of the image (if any).
		 * (SHORT)
		 */
		public static final short ImageWidth = 5;
		
		/**
		 * Preferred height of the image (if any).
		 * (SHORT)
		 */
		public static final short ImageHeight = 6;
		
		/**
		 * Application image (if any).
		 * (BINARY)
		 */
		public static final short AppImage = 7;
		
		/**
		 * Current status of the application.
		 * (BYTE)
		 */
		public static final short AppStatus = 8;
		
		/**
		 * Record flags.
		 * (SHORT)
		 */
		public static final short AppRecordFlags = 9;
		

		/**
		 * App icon signature.
		 * (BINARY)
		 */
		public static final short AppImageSignature = 10;
		
		/**
		 * isValidID accepts IDs only up to this value, so a new ID above it is rejected by every
		 * value constructor.
		 */
		public static final short MaxID = 10; // Keep this at the max

		public static final short MinUsableID = 1;

		private static final short InvalidID = -1;
		
		/**
		 * The type comes from the ID alone. Ignore, AppImage, AppImageSignature and any unlisted
		 * ID map to BINARY, and INTEGER is never returned. A null propID throws
		 * NullPointerException when it is unboxed for the switch.
		 */
		public static PropertyType getPropType(Short propID) {
			PropertyType retVal;

			// Switch on the property ID. The default is PropTypeBinary.
			switch (propID) {
				case ApplicationID:
				case DisplayName:
				case DisplayNameLanguage:
				case Category:
					retVal = PropertyType.STRING;
					break;
				case ImageWidth:
				case ImageHeight:
				case AppRecordFlags:
					retVal = PropertyType.SHORT;
					break;

				case AppStatus:
					retVal = PropertyType.BYTE;
					break;

				default:
					retVal = PropertyType.BINARY;
					break;
			}

			return retVal;
		}

		/**
		 * Ignore (0) passes this check; MinUsableID is not consulted here.
		 */
		public static boolean isValidID(Short propID) {
			return ((propID >= MinID) && (propID <= MaxID));
		}
	}
	
	public static final String REQUEST_VALUE = "";
	
	/**
	 * Property types we can use.
	 */
	public enum PropertyType {
		STRING, INTEGER, SHORT, BYTE, BINARY,
	}
	
	// All properties: short ID, int size, data[]
	private static final int HEADER_SIZE = 6;
	
	private final short m_id;
	
	private final PropertyType m_type;
	
	private final String m_stringVal;
	private final int m_intVal;
	private final short m_shortVal;
	private final byte m_byteVal;
	private final byte[] m_binaryVal;
	
	/**
	 * This stays 0 for properties built from a value and is set only when deserializing.
	 */
	private int m_deserializedSize = 0;
	
	public int getIntValue() {
		return m_intVal;
	}

	public byte[] getBinaryValue() {
		return m_binaryVal;
	}

	public String getStringValue() {
		return m_stringVal;
	}

	public short getShortValue() {
		return m_shortVal;
	}
	
	public byte getByteValue() {
		return m_byteVal;
	}
	
	public short getID() {
		return m_id;
	}
	
	public PropertyType getType() {
		return m_type;
	}
	
	public int getDeserializeSize() {
		return m_deserializedSize;
	}
	
	/**
	 * Constructor - create a property with a string value.
	 * 
	 * @param id Property ID
	 * @param val String value
	 */
	public AppProperty(short id, String val) {
		if (!PropertyID.isValidID(id)) {
			throw new IllegalArgumentException("ID is invalid!");
		}
		
		m_stringVal = val;
		m_type = PropertyType.STRING;
		m_id = id;
		
		m_byteVal = 0;
		m_shortVal = 0;
		m_intVal = 0;
		m_binaryVal = null;
	}
	
	/**
	 * Constructor - create a property with an integer value.
	 * 
	 * @param id Property ID
	 * @param val Integer value
	 */
	public AppProperty(short id, int val) {
		if (!PropertyID.isValidID(id)) {
			throw new IllegalArgumentException("ID is invalid!");
		}
		
		m_intVal = val;		
		m_type = PropertyType.INTEGER;
		m_id = id;
		
		m_byteVal = 0;
		m_shortVal = 0;
		m_stringVal = null;
		m_binaryVal = null;
	}
	
	/**
	 * Constructor - create a property with a short value.
	 * 
	 * @param id Property ID
	 * @param val Short value
	 */
	public AppProperty(short id, short val) {
		if (!PropertyID.isValidID(id)) {
			throw new IllegalArgumentException("ID is invalid!");
		}
		
		m_shortVal = val;
		m_type = PropertyType.SHORT;
		m_id = id;
		
		m_byteVal = 0;
		m_intVal = 0;
		m_stringVal = null;
		m_binaryVal = null;
	}
	
	/**
	 * Constructor - create a property with a byte value.
	 * 
	 * @param id Property ID
	 * @param val Byte value
	 */
	public AppProperty(short id, byte val) {
		if (!PropertyID.isValidID(id)) {
			throw new IllegalArgumentException("ID is invalid!");
		}
		
		m_byteVal = val;
		m_type = PropertyType.BYTE;
		m_id = id;
		
		m_intVal = 0;
		m_shortVal = 0;
		m_stringVal = null;
		m_binaryVal = null;
	}
	
	/**
	 * Constructor - create a property with a binary value.
	 * 
	 * @param id Property ID
	 * @param val Binary value
	 * @param copy Whether or not a copy of the binary should be made.
	 */
	public AppProperty(short id, byte[] val, boolean copy) {
		if (!PropertyID.isValidID(id)) {
			throw new IllegalArgumentException("ID is invalid!");
		}
		
		m_type = PropertyType.BINARY;
		m_id = id;
		
		int size =  (val == null ? 0 : val.length);
		// Without copy the property shares the caller's array, so later changes to it show
		// through. Null and empty arrays are always stored as given.
		if (!copy || size <= 0) {
			m_binaryVal = val;
		}
		else {
			
			// If we need to, make a copy
			m_binaryVal = new byte[size];
			System.arraycopy(val, 0, m_binaryVal, 0, size);
		}
		
		m_byteVal = 0;
		m_shortVal = 0;
		m_intVal = 0;
		m_stringVal = null;
	}

	
	/**
	 * Constructor 
	 * Attempts to create the property from the specified data.
	 * 
	 * @param val DataBuffer that holds the serialized header + data.
	 * @param offset Starting position in the buffer.
	 * @param maxSize Max length that can be used from the buffer.
	 */
	public AppProperty(DataBuffer val, int offset, int maxSize) {

		if (HEADER_SIZE > maxSize) {
			throw new IllegalArgumentException("Invalid serialization data");
		}
		
		int curPos = offset;
		// The ID is not range-checked here, so an out-of-range ID decodes as BINARY through
		// getPropType.
		m_id = val.getShort(curPos);
		curPos += Short.SIZE / 8;

		// With maxSize 10, at most 4 data bytes are accepted.
		int size = val.getInt(curPos);
		
		// The data must fit in what is left after the header
		if (size < 0 || size > maxSize - HEADER_SIZE) {
			throw new IllegalArgumentException("Invalid serialization data");
		}		
		curPos += Integer.SIZE / 8;
		
		// Set the value
		int dataLen =  size;
		// The wire format carries no type, so a property read back is never INTEGER even if it was
		// written as one.
		m_type = PropertyID.getPropType(m_id);

		// Switch on the type
		switch (m_type) {

			case STRING:
				
				m_byteVal = 0;
				m_intVal = m_shortVal = 0;
				m_binaryVal = null;

				if (dataLen > 0) {
					// Positions are relative to val.getPos() within the raw array. The default
					// charset is used here, as in getSerializeSize and serialize. Zero-length data
					// decodes to null, not to an empty string.
					m_stringVal = new String(val.getData(), val.getPos() + curPos, dataLen);
				}
				else {
					m_stringVal = null;
				}
				break;
			case BINARY:
				
				m_byteVal = 0;
				m_intVal = m_shortVal = 0;
				m_stringVal = null;

				if (dataLen > 0) {
					m_binaryVal = new byte[dataLen];
					System.arraycopy(val.getData(), val.getPos() + curPos, m_binaryVal, 0, dataLen);
				}
				else {
					m_binaryVal = null;
				}
				break;

			case INTEGER:

				m_intVal = val.getInt(curPos, dataLen);
				m_byteVal = 0;
				m_shortVal = 0;
				m_stringVal = null;
				m_binaryVal = null;
				break;

			case SHORT:

				m_shortVal = val.getShort(curPos, dataLen);
				m_byteVal = 0;
				m_intVal = 0;
				m_stringVal = null;
				m_binaryVal = null;
				break;
				
			case BYTE:

				m_byteVal = val.getByte(curPos, dataLen);
				m_shortVal = 0;
				m_intVal = 0;
				m_stringVal = null;
				m_binaryVal = null;
				break;
				
			default:
				throw new UnsupportedOperationException(
						"AppProperty: type not implemented");
		}

		// This is header plus data, for example 6 + 4 = 10 for a 4-byte string, so callers can
		// step to the next property by this amount.
		m_deserializedSize = curPos - offset + dataLen;
	}
	
	/**
	 * Returns the number of bytes needed to serialize the property
	 * (header + data).
	 * 
	 * @return The serialized size.
	 */
	public int getSerializeSize() {
		int retVal = HEADER_SIZE;
		int size;
		
		switch (m_type) {
		case STRING:
			// This counts encoded bytes, not characters, and must use the same charset as
			// serialize so the written length matches the written data.
			size =  (m_stringVal == null ? 0 : m_stringVal.getBytes().length);
			retVal += size;
			break;
		case BINARY:
			size =  (m_binaryVal == null ? 0 : m_binaryVal.length);
			retVal += size;
			break;
			case BYTE:
				retVal += 1;
				break;
		case SHORT:
			retVal += 2;
			break;
		case INTEGER:
			retVal += 4;
			break;
		default:
			throw new UnsupportedOperationException("getSerializeSize: type not implemented");
		}

		return retVal;
	}

	/**
	 * Serializes a property to a buffer.
	 * 
	 * @param serialized
	 *            Buffer to serialize to.
	 * @param offset
	 *            Starting position in the buffer.
	 * @return The serialized size.
	 */
	public int serialize(DataBuffer serialized, int offset) {
		
		int curPos = offset;
		
		// The length field is serSize - HEADER_SIZE, for example 2 for a SHORT. It is computed
		// before any bytes are written.
		int serSize = getSerializeSize();
		
		// Put the ID
		serialized.putShort(curPos, m_id);
		curPos += Short.SIZE / 8;

		// Put the expected size
		serialized.putInt(curPos, serSize - HEADER_SIZE);
		curPos += Integer.SIZE / 8;

		// Put the data and update the pointer
		switch (m_type) {
			case STRING:
				{
					// Null and empty strings both write length 0 and no data, and both read back
					// as null.
					if (m_stringVal != null && m_stringVal.length() > 0) {
						byte[] strBytes = m_stringVal.getBytes();
						// This writes straight into the raw array. The caller must provide
						// getSerializeSize() bytes from offset, or arraycopy throws
						// IndexOutOfBoundsException.
						System.arraycopy(strBytes, 0, serialized.getData(), serialized.getPos() + curPos, strBytes.length);
					}
				}
				break;
			case BINARY:
				{
					if (m_binaryVal != null && m_binaryVal.length > 0) {
						System.arraycopy(m_binaryVal, 0, serialized.getData(), serialized.getPos() + curPos, m_binaryVal.length);
					}
				}
				break;
				
			case INTEGER:
				serialized.putInt(curPos, m_intVal);
				break;
				
			case SHORT:
				serialized.putShort(curPos, m_shortVal);
				break;
				
				case BYTE:
					serialized.putByte(curPos, m_byteVal);
					break;
				default:
				throw new UnsupportedOperationException("serialize: type not implemented");
		}
		
		return serSize;
	}

	
	/**
	 * Compare two properties and return if they match
	 * 
	 * @param other
	 *            The value to be compared against.
	 * @return True if they match
	 */
	public boolean isEqual(AppProperty other) {
		// A null string differs from an empty one, so an empty-string property does not match its
		// own decoded copy. For arrays, null differs from a zero-length array.
		boolean retVal = (other == this);
		
		if (retVal == false) {
			
			// Compare the basic values (ID, type, numeric values).
			retVal = (other != null && 
					m_type == other.m_type &&
					m_id == other.m_id &&
					m_byteVal == other.m_byteVal &&
					m_shortVal == other.m_shortVal &&
					m_intVal == other.m_intVal);
			
			// Compare the strings
			if (retVal) {
				retVal = (m_stringVal == other.m_stringVal || 
					(m_stringVal != null && other.m_stringVal != null && 
					 m_stringVal.compareTo(other.m_stringVal) == 0));
			}

			// Compare the binaries
			if (retVal) {
				// Arrays.equals also returns true when both arrays are null.
				retVal = (m_binaryVal == other.m_binaryVal ||
					Arrays.equals(m_binaryVal, other.m_binaryVal));
			}
		}
		
		return retVal;
	}
}
