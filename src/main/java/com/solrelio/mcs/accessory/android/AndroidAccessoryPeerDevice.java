package com.solrelio.mcs.accessory.android;

/**
 * Describes an accessory by its manufacturer, model, description, version and URI.
 */
class AndroidAccessoryPeerDevice {

	/**
	 * Private String variables for the object: i.e. scalar fields. 
	 */
	private String m_manufacturer;
	private String m_description;
	private String m_model;
	private String m_uri;
	private String m_version;

	/**
	 * Construct a new AndroidAccessoryPeerDevice object.
	 */
	public AndroidAccessoryPeerDevice() {
		// Initialize the members of the class to empty string.
		m_manufacturer = "";
		m_description = "";
		m_model = "";
		m_uri = "";
		m_version = "";
	}
	
	/**
	 * Two devices are equal when all their properties are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		
		if(obj instanceof AndroidAccessoryPeerDevice) {
			AndroidAccessoryPeerDevice peerDevice = (AndroidAccessoryPeerDevice)obj;
			
			// The listener relies on this for List.contains() and remove(). It finds a stored
			// device from a peer rebuilt out of a new UsbAccessory, so all five properties must
			// take part.
			equals = same(m_manufacturer, peerDevice.getManufacturer()) &&
					same(m_model, peerDevice.getModel()) &&
					same(m_description, peerDevice.getDescription()) &&
					same(m_version, peerDevice.getVersion()) &&
					same(m_uri, peerDevice.getUri());
		}
		
		return equals;
	}
	
	/**
	 * Compare two property values, treating two nulls as equal.
	 */
	private static boolean same(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
	
	/**
	 * Getter method for the description member.
	 * @return The accessory description string.
	 */
	public String getDescription() {
		return m_description;
	}
	
	/**
	 * Getter method for the manufacturer member.
	 * @return The accessory manufacturer name.
	 */
	public String getManufacturer() {
		return m_manufacturer;
	}
	
	/**
	 * Getter method for the model member.
	 * @return	The accessory model name.
	 */
	public String getModel() {
		return m_model;
	}
	
	/**
	 * Getter method for the URI member.
	 * @return	The accessory URI.
	 */
	public String getUri() {
		return m_uri;
	}

	/**
	 * Getter method for the version member.
	 * @return The accessory version.
	 */
	public String getVersion() {
		return m_version;
	}

	/**
	 * Assign the parameter values of a UsbAccessory input param to the internal members.
	 * @param manufacturer	The accessory manufacturer.
	 * @param description	The accessory description string.
	 * @param model	The accessory model.
	 * @param uri	The accessory URI name.
	 * @param version	The accessory version.
	 */
	public void setProperties(String manufacturer, String description,
			String model, String uri, String version) {
		// Values are stored as given, without replacing null.
		m_manufacturer = manufacturer;
		m_description = description;
		m_model = model;
		m_uri = uri;
		m_version = version;
	}

	/**
	 * Override default string method.
	 * @return A string describing the object.
	 */
	@Override
	public String toString() {
		// Construct a description string that contains all members.
		return "Manufacturer: " + m_manufacturer + " Model: " + m_model
				+ " Description: " + m_description + " Version: " + m_version 
				+ " Uri: " + m_uri; 
	}
}
