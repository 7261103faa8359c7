package com.solrelio.weblink.core;

import com.solrelio.mcs.logger.MCSLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents an Application Info message, as found in the
 * WLA Specification.
 *
 */
public class AppInfo {
	private static final String TAG = "weblink.core.AppInfo";
	/**
	 * The header is one int holding the size of the property data that follows, not counting the
	 * header itself.
	 */
	private static final int HEADER_SIZE = 4;
	/**
	 * Keyed by property ID, so at most one property exists per ID.
	 */
	private final HashMap<Short, AppProperty> m_propertyMap = new HashMap<Short, AppProperty>();

	/**
	 * EAppInfoStatus specifies the status that a certain application can have
	 */
	public enum EAppInfoStatus {

		/**
		 * The status of a certain application is unknown
		 */
		UNKNOWN((byte)0),

		/**
		 * The status of a certain application is installed
		 */
		INSTALLED((byte)1),

		/**
		 * The status of a certain application is not installed
		 */
		NOT_INSTALLED((byte)2),

		/**
		 * The status of a certain application is disabled
		 */
		DISABLED((byte)3),

		/**
		 * The status of a certain application is hidden
		 */
		HIDDEN((byte)4),

		/**
		 * The status of a certain application is launchable from the WebLink
		 * GUI
		 */
		CAN_LAUNCH((byte)5),

		/**
		 * The application action cannot be performed.
		 */
		UNSUPPORTED_ACTION((byte) 0x06);

		private byte mValue;
		private EAppInfoStatus(byte value){
			mValue = value;
		}
		/**
		 * Convert a byte to EAppInfoStatus
		 * @param value
		 * @return the {@link EAppInfoStatus} status, or
         *          {@link #UNKNOWN} if {@code value} is unrecognized.
		 * */
		public static EAppInfoStatus fromByte(byte value) {
			// Unrecognized bytes map to UNKNOWN and cannot be told apart from a stored UNKNOWN
			// value.
			EAppInfoStatus result = UNKNOWN;
			for (EAppInfoStatus p:EAppInfoStatus.values()){
				if (p.getValue() == value) {
					result = p;
					break;
				}
			}
			return result;
		}

		/**
		 * Convert a EAppInfoStatus to byte
		 * @return the byte value of the status
		 * */
		public byte getValue() {
			return mValue;
		}
	}

	/**
	 * Adds the provided property to this object.
	 *
	 * @param appProperty the property to be added to this object
	 * @throws IllegalArgumentException
	 *             if appProperty is null
	 * @see #getProperty(short)
	 * @see #removeProperty(short)
	 */
	public void addProperty(AppProperty appProperty) {
		if (appProperty == null) {
			throw new IllegalArgumentException("appProperty cannot be null");
		}

		// A property whose ID is already present replaces the earlier one.
		m_propertyMap.put(appProperty.getID(), appProperty);
	}

	/**
	 * Deserializes this {@link AppInfo} object starting at the provided offset
	 * of the specified {@link DataBuffer}.
	 *
	 * @param buffer the buffer to deserialize
	 * @param offset the offset where deserialize starts
	 * @return the size of the deserialized object in the specified data buffer.
	 *         Returns 0 if the deserialize operation failed
	 * @see #getAppSerializeSizePlusHeader()
	 * @see #serialize(DataBuffer, int)
	 */
	public int deserialize(DataBuffer buffer, int offset) {
		int result = 0;

		// get the size of property data
		int dataSize = buffer.getInt(offset);
		// A size of zero or less returns 0, which callers treat as failure. A record written for
		// an AppInfo with no properties therefore reads back as 0.
		if (dataSize > 0) {
			// we already have data in buffer
			result += HEADER_SIZE;
			offset += HEADER_SIZE;
			int availableBytes = dataSize;
			// enumerate all the property in the buffer
			while (availableBytes > 0) {
				AppProperty property;
				// Any exception while reading a property ends the loop, and the record then fails
				// the exact-size check below.
				try {
					// create an application property object from data in
					// the buffer
					property = new AppProperty(buffer, offset, availableBytes);
					int dataUsed = property.getDeserializeSize();
					// dataUsed is 0 if we didn't get a valid property
					if (dataUsed > 0) {
						result += dataUsed;
						offset += dataUsed;
						availableBytes -= dataUsed;
						// we only store the property which have know property
						if(AppProperty.PropertyID.isValidID(property.getID())) {
							addProperty(property);
						}
						else {
							MCSLogger.log(TAG, "Unsupported property ID received: " + property.getID());
						}
					} else {
						// serialization failed, break out of the loop
						break;
					}
				} catch (Throwable e) {
					// the property could not be read, stop processing the buffer
					break;
				}
			}

			// we only set the result to data size when availableBytes == 0,
			// otherwise the buffer is not valid
			if (availableBytes == 0) {
				// Succeeds only when the properties used exactly dataSize bytes. Example: dataSize
				// 12 filled by properties of 5 and 7 bytes returns 16. If they used 5 and 8 bytes,
				// or parsing stopped early, the result is 0, yet properties already added stay in
				// the map.
				result = dataSize + HEADER_SIZE;
			} else {
				// completely ignore buffer in this case
				result = 0;
			}
		}

		return result;
	}

	/**
	 * This function returns the ID of the application, or null if the property
	 * is not set or is not of string type
	 *
	 * @return the application ID
	 */
	public String getAppID() {
		// Property 1 holds the app ID, the same key setAppID and isAppIDSet use. A property 1 of
		// another type makes this return null even though isAppIDSet returns true.
		String result = null;
		AppProperty appProperty = m_propertyMap
				.get((short) 1);
		if ((appProperty != null)
				&& (appProperty.getType() == AppProperty.PropertyType.STRING)) {
			result = appProperty.getStringValue();
		}
		return result;
	}

	/**
	 * This function returns the binary image of the icon, or null if
	 * the property is not set or is not of binary type
	 *
	 * @return the image data
	 */
	public byte[] getAppImage() {
		byte[] result = null;
		AppProperty appImageProperty = m_propertyMap
				.get((short) 7);
		if ((appImageProperty != null)
				&& (appImageProperty.getType() == AppProperty.PropertyType.BINARY)) {
			result = appImageProperty.getBinaryValue();
		}
		return result;
	}

	/**
	 * This function returns the application record flags, or 0 if
	 * the property is not set
	 *
	 * @return the application-specific flags
	 */
	public short getAppRecordFlags() {
		// Stays 0 when the flags are missing or not of SHORT type.
		short result = 0;
		AppProperty appProperty = m_propertyMap
				.get((short) 9);
		if ((appProperty != null)
				&& (appProperty.getType() == AppProperty.PropertyType.SHORT)) {
			result = appProperty.getShortValue();
		}
		return result;
	}

	/**
	 * This function calculates the total size of all properties of this object
	 * plus the header when serialized
	 *
	 * @return the serialized data size of this object
	 * @see #deserialize(DataBuffer, int)
	 * @see #serialize(DataBuffer, int)
	 */
	public int getAppSerializeSizePlusHeader() {
		// Example: properties serializing to 6 and 10 bytes give 4 + 6 + 10 = 20.
		int result = HEADER_SIZE;

		for (AppProperty property : m_propertyMap.values()) {
			result += property.getSerializeSize();
		}

		return result;
	}

	/**
	 * This function returns the app status
	 *
	 * @return the application status
	 */
	public EAppInfoStatus getAppStatus() {
		// UNKNOWN is returned when the status is missing, not of BYTE type, or an unrecognized
		// value.
		EAppInfoStatus result = EAppInfoStatus.UNKNOWN;
		AppProperty appStatusProperty = m_propertyMap
				.get((short) 8);
		if ((appStatusProperty != null) && (appStatusProperty.getType() == AppProperty.PropertyType.BYTE)) {
			result = EAppInfoStatus.fromByte(appStatusProperty.getByteValue());
		}
		return result;
	}

	/**
	 * This function returns the application category, or null if the property
	 * is not set or is not of string type
	 *
	 * @return the application category
	 */
	public String getCategory() {
		String result = null;
		AppProperty appProperty = m_propertyMap.get((short) 4);
		if ((appProperty != null) && (appProperty.getType() == AppProperty.PropertyType.STRING)) {
			result = appProperty.getStringValue();
		}
		return result;
	}


	/**
	 * This function returns the name of the application in the display language,
	 * or null if the property is not set or is not of string type
	 *
	 * @return the name of the application in the display language
	 */
	public String getDisplayLangName() {
		String result = null;
		AppProperty appProperty = m_propertyMap.get((short) 3);
		if ((appProperty != null) && (appProperty.getType() == AppProperty.PropertyType.STRING)) {
			result = appProperty.getStringValue();
		}
		return result;
	}

	/**
	 * This function returns the name of the application, or null if the
	 * property is not set or is not of string type
	 *
	 * @return the name of the application
	 */
	public String getDisplayName() {
		String result = null;
		AppProperty appProperty = m_propertyMap.get((short) 2);
		if ((appProperty != null) && (appProperty.getType() == AppProperty.PropertyType.STRING)) {
			result = appProperty.getStringValue();
		}
		return result;
	}

	/**
	 * This function returns the height of the icon, or -1 if the property is
	 * not in the object
	 *
	 * @return the height of the icon
	 */
	public short getImageHeight() {
		// -1 marks a missing or non-SHORT height, and a stored -1 looks the same.
		short result = -1;
		AppProperty appProperty = m_propertyMap
				.get((short) 6);
		if ((appProperty != null)
				&& (appProperty.getType() == AppProperty.PropertyType.SHORT)) {
			result = appProperty.getShortValue();
		}
		return result;
	}

	/**
	 * This function returns the signature of the image data, or null if the
	 * property is not set
	 *
	 * @return the signature
	 */
	public byte[] getImageSignature() {
		byte[] result = null;
		AppProperty appImageProperty = m_propertyMap
				.get((short) 10);
		if ((appImageProperty != null)
				&& (appImageProperty.getType() == AppProperty.PropertyType.BINARY)) {
			result = appImageProperty.getBinaryValue();
		}
		return result;
	}

	/**
	 * This function returns the width of the icon, or -1 if the property is
	 * not set
	 *
	 * @return the width of the icon
	 */
	public short getImageWidth() {
		// -1 marks a missing or non-SHORT width, and a stored -1 looks the same.
		short result = -1;
		AppProperty appProperty = m_propertyMap
				.get((short) 5);
		if ((appProperty != null)
				&& (appProperty.getType() == AppProperty.PropertyType.SHORT)) {
			result = appProperty.getShortValue();
		}
		return result;
	}

	/**
	 * This function returns the value of a property
	 *
	 * @param propertyID the app property ID
	 * @return the app property
	 */
	public AppProperty getProperty(short propertyID) {
		return m_propertyMap.get(propertyID);
	}

	/**
	 * This function returns a map of all App Properties
	 *
	 * @return the app properties mapped by their propertyID
	 */
	public HashMap<Short, AppProperty> getPropertyMap() {
		// Returns the live map, so changes made through it change this object directly.
		return m_propertyMap;
	}

	/**
	 * This function returns true if the application ID property is set and false
	 * if the property is not set
	 *
	 * @return if the application ID property is set
	 */
	public boolean isAppIDSet() {
		return isPropertySet((short) 1);
	}

	/**
	 * This function returns true if the image data property is set and false if
	 * the property is not set
	 *
	 * @return if the image data property is set
	 */
	public boolean isAppImageSet() {
		return isPropertySet((short) 7);
	}

	/**
	 * This function returns true if the app record flags property is set and
	 * false if the property is not set
	 *
	 * @return if the app record flags property is set
	 */
	public boolean isAppRecordFlagsSet() {
		return isPropertySet((short) 9);
	}

	/**
	 * This function returns true if the app status property is set and false
	 * if the property is not set
	 *
	 * @return if the app status property is set
	 */
	public boolean isAppStatusSet() {
		return isPropertySet((short) 8);
	}

	/**
	 * This function returns true if the category property is set and false if
	 * the property is not set
	 *
	 * @return if the category property is set
	 */
	public boolean isCategorySet() {
		return isPropertySet((short) 4);
	}

	/**
	 * This function returns true if the display name lang property is set and
	 * false if the property is not set
	 *
	 * @return if the display name lang property is set
	 */
	public boolean isDisplayNameLangSet() {
		return isPropertySet((short) 3);
	}

	/**
	 * This function returns true if the name of the the application property is
	 * set and false if the property is not set
	 *
	 * @return if the name of the application property is set
	 */
	public boolean isDisplayNameSet() {
		return isPropertySet((short) 2);
	}

	/**
	 * This function compares two applications
	 * @param other the other application to compare
	 * @return true if they are the same
	 */
	public boolean isEqual(AppInfo other) {
		boolean result = true;
		if (other == null) {
			result = false;
		} else if (m_propertyMap.size() != other.m_propertyMap.size()) {
			result = false;
		} else {
			Set<Short> thisSet = m_propertyMap.keySet();
			Set<Short> otherSet = other.m_propertyMap.keySet();
			if (thisSet.equals(otherSet)) {
				Iterator<Short> it = thisSet.iterator();
				while ((it.hasNext()) && (result == true)) {
					short id = it.next();
					AppProperty thisProperty = m_propertyMap.get(id);
					AppProperty otherProperty = other.m_propertyMap.get(id);

					// Stops at the first property that differs.
					result = thisProperty.isEqual(otherProperty);
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * This function returns true if the image height property is set and false
	 * if the property is not set
	 *
	 * @return if the image height property is set
	 */
	public boolean isImageHeightSet() {
		return isPropertySet((short) 6);
	}

	/**
	 * This function returns true if the image signature property is set and
	 * false if the property is not set.
	 *
	 * @return if the image signature property is set
	 */
	public boolean isImageSignatureSet() {
		return isPropertySet((short) 10);
	}

	/**
	 * This function returns true if the image width property is set and false
	 * if the property is not set
	 *
	 * @return if the image width property is set
	 */
	public boolean isImageWidthSet() {
		return isPropertySet((short) 5);
	}

	/**
	 * This function returns true if a property is set and false if the property
	 * is not set
	 *
	 * @param propertyID the app property ID
	 * @return if a property is set
	 */
	public boolean isPropertySet(short propertyID) {
		return m_propertyMap.containsKey(propertyID);
	}

	/**
	 * This function removes a property from the object
	 *
	 * @param propertyID the app property ID
	 * @return AppProperty if property existed, null otherwise
	 */
	public AppProperty removeProperty(short propertyID) {
		return m_propertyMap.remove(propertyID);
	}

	/**
	 * This function serializes the object into the specified data buffer at the
	 * provided offset
	 *
	 * @param buffer the buffer to serialize into
	 * @param offset the offset where the serialization will start
	 * @return the size of the serialized object in the specified data buffer.
	 * @see #getAppSerializeSizePlusHeader()
	 * @see #deserialize(DataBuffer, int)
	 */
	public int serialize(DataBuffer buffer, int offset) {
		// get the total property data size
		int itemDataSize = getAppSerializeSizePlusHeader() - HEADER_SIZE;

		// write it into the buffer at the provided offset
		buffer.putInt(offset, itemDataSize);
		// move the offset to point past the property data size
		offset += HEADER_SIZE;
		// The size written and returned comes from each property's getSerializeSize, not from what
		// property.serialize returns. Both must agree, or later data lands at the wrong offset.
		// Example: properties of 6 and 10 bytes write 16 and return 20.
		int result = itemDataSize + HEADER_SIZE;

		// Properties are written in HashMap order, and deserialize accepts them in any order.
		for (AppProperty property : m_propertyMap.values()) {
			// move past the serialized property
			offset += property.serialize(buffer, offset);
		}

		return result;
	}

	/**
	 * This function sets the ID of the application
	 *
	 * @param appID the application ID
	 */
	public void setAppID(String appID) {
		AppProperty appProperty = new AppProperty(
				(short) 1, appID);
		addProperty(appProperty);
	}

	/**
	 * This function sets the binary image of the icon
	 *
	 * @param data the binary data
	 */
	public void setAppImage(byte[] data) {
		AppProperty appProperty = new AppProperty(
				(short) 7, data, true);
		addProperty(appProperty);
	}

	/**
	 * This function sets the application record flags
	 *
	 * @param flags the value for the flags
	 */
	public void setAppRecordFlags(short flags) {
		AppProperty appProperty = new AppProperty(
				(short) 9, flags);
		addProperty(appProperty);
	}

	/**
	 * This function sets the app status
	 *
	 * @param status the app status
	 */
	public void setAppStatus(EAppInfoStatus status) {
		// status must not be null.
		AppProperty appProperty = new AppProperty(
				(short) 8, status.getValue());
		addProperty(appProperty);
	}

	/**
	 * This function sets the application category
	 *
	 * @param category the application category
	 */
	public void setCategory(String category) {
		AppProperty appProperty = new AppProperty(
				(short) 4, category);
		addProperty(appProperty);
	}

	/**
	 * This function sets the name of the application in the display language
	 *
	 * @param name the name of the application in the display language
	 */
	public void setDisplayLangName(String name) {
		AppProperty appProperty = new AppProperty(
				(short) 3, name);
		addProperty(appProperty);
	}

	/**
	 * This function sets the name of the application
	 *
	 * @param name the name of the application
	 */
	public void setDisplayName(String name) {
		AppProperty appProperty = new AppProperty(
				(short) 2, name);
		addProperty(appProperty);
	}

	/**
	 * This function sets the height of the icon
	 *
	 * @param imageHeight the height
	 */
	public void setImageHeight(short imageHeight) {
		AppProperty appProperty = new AppProperty(
				(short) 6, imageHeight);
		addProperty(appProperty);
	}

    /**
     * This function sets the signature of the image data
     *
     * @param data the signature
     */
    public void setImageSignature(byte[] data) {
        AppProperty appProperty = new AppProperty(
                (short) 10, data, true);
        addProperty(appProperty);
    }

	/**
	 * This function sets the width of the icon
	 *
	 * @param imageWidth the width
	 */
	public void setImageWidth(short imageWidth) {
		AppProperty appProperty = new AppProperty(
				(short) 5, imageWidth);
		addProperty(appProperty);
	}

	public AppInfo() {

	}
	public AppInfo(AppInfo other){
		if (other != null) {
			// Copies the map entries, but the AppProperty objects themselves are shared with
			// other. A null other gives an empty AppInfo.
			m_propertyMap.putAll(other.m_propertyMap);
		}
	}
}
