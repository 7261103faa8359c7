package com.solrelio.mcs.accessory.android;

/**
 * Allows filtering devices based on the manufacturer, model, version, description, URL and serial
 */
public class AndroidAccessoryFilter {
    /**
     * Six AOA identity strings. The default constructor sets them all to empty strings, while the
     * other constructor and the setters store whatever they are given, null included.
     */
    private String m_aoaManufacturer;
    private String m_aoaModel;
    private String m_aoaVersion;
    private String m_aoaDescription;
    private String m_aoaURL;
    private String m_aoaSerial;

    /**
     * Fields start as empty strings, so none is null until a setter or the other constructor
     * stores null.
     */
    public AndroidAccessoryFilter() {
        m_aoaManufacturer = "";
        m_aoaModel = "";
        m_aoaVersion = "";
        m_aoaDescription = "";
        m_aoaURL = "";
        m_aoaSerial = "";
    }

    public AndroidAccessoryFilter(String manufacturer,
                                  String model, String version, String description,
                                  String URL, String serial) {
        // Values are stored as given, with no null check or trimming.
        m_aoaManufacturer = manufacturer;
        m_aoaModel = model;
        m_aoaVersion = version;
        m_aoaDescription = description;
        m_aoaURL = URL;
        m_aoaSerial = serial;
    }

    /**
     * Gets the description (Android AOA)
     *
     * @return the description
     */
    public String getDescription() {
        return m_aoaDescription;
    }

    /**
     * Gets the manufacturer (Android AOA)
     *
     * @return the manufacturer
     */
    public String getManufacturer() {
        return m_aoaManufacturer;
    }

    /**
     * Gets the model (Android AOA)
     *
     * @return the model
     */
    public String getModel() {
        return m_aoaModel;
    }

    /**
     * Gets the serial number (Android AOA)
     *
     * @return the serial
     */
    public String getSerial() {
        return m_aoaSerial;
    }

    /**
     * Gets the URL (Android AOA)
     *
     * @return the URL
     */
    public String getURL() {
        return m_aoaURL;
    }

    /**
     * Gets the version (Android AOA)
     *
     * @return the version
     */
    public String getVersion() {
        return m_aoaVersion;
    }

    /**
     * Sets the description (Android AOA)
     *
     * @param description the description
     */
    public void setDescription(String description) {
        m_aoaDescription = description;
    }

    /**
     * Sets the manufacturer (Android AOA)
     *
     * @param manufacturer the manufacturer
     */
    public void setManufacturer(String manufacturer) {
        m_aoaManufacturer = manufacturer;
    }

    /**
     * Sets the model (Android AOA)
     *
     * @param model the model
     */
    public void setModel(String model) {
        m_aoaModel = model;
    }

    /**
     * Sets the serial (Android AOA)
     *
     * @param serial the serial
     */
    public void setSerial(String serial) {
        m_aoaSerial = serial;
    }

    /**
     * Sets the URL (Android AOA)
     *
     * @param uRL the URL
     */
    public void setURL(String uRL) {
        m_aoaURL = uRL;
    }

    /**
     * Sets the version (Android AOA)
     *
     * @param version the version
     */
    public void setVersion(String version) {
        m_aoaVersion = version;
    }

    @Override
    public String toString() {
        // The order is manufacturer, model, version, description, URL, serial. A null field
        // appears as "null".
        return String.format("[%s, %s, %s, %s, %s, %s]",
                m_aoaManufacturer, m_aoaModel, m_aoaVersion, m_aoaDescription, m_aoaURL, m_aoaSerial);
    }
}
