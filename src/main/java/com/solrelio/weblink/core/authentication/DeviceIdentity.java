/*
 * Holds the identifying text fields of a device, keyed in its map form by short codes 1 to 13,
 * plus custom values stored under code 0 or 64 and above. A device can be built field by field
 * through setters or from a code-to-value map, and getDeviceIdentityMap turns it back into such a
 * map. hasAllRequiredFields checks that the system id, English display name, model, manufacturer
 * and country codes are present. Country codes pass through setCountryCodes in both paths, so they
 * are always stored upper-cased.
 */
package com.solrelio.weblink.core.authentication;

import com.solrelio.weblink.core.WLVersionInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceIdentity {
    private String m_systemId = "";
    private String m_displayNameEn = "";
    private String m_displayNameMultiLanguage = "";
    private String m_manufacturer = "";
    private String m_model = "";
    /**
     * Starts as null, not "", so a device that never receives country codes fails
     * hasAllRequiredFields.
     */
    private String m_countryCodes = null;
    private String m_serialNumber = "";
    private String m_os = "";
    private String m_osVersion = "";
    private String m_application = "";
    private String m_applicationVendor = "";
    private String m_appVersion = "";
    /**
     * Only codes 0 and 64 and above reach this map through setCustomValue, so its keys never clash
     * with the standard codes 1 to 13.
     */
    private Map<Short, String> m_customValues = new HashMap<>();
    /**
     * Defaults to the library's own version string; map code 13 in the constructor overrides it.
     */
    private String m_wlVersion = WLVersionInfo.VERSION;

    public DeviceIdentity() {
    }

    /**
     * Codes other than 1 to 13 are ignored, including custom codes, so passing
     * getDeviceIdentityMap output back in restores the standard fields but drops the custom
     * values. Fields whose codes are absent keep their defaults.
     */
    public DeviceIdentity(Map<Short, String> valueMap) {
        this();
        Set<Short> keySet = valueMap.keySet();
        for (short key : keySet) {
            switch (key) {
                case 1:
                    this.m_systemId = valueMap.get(key);
                    break;

                case 2:
                    this.m_displayNameEn = valueMap.get(key);
                    break;

                case 3:
                    this.m_displayNameMultiLanguage = valueMap.get(key);
                    break;

                case 4:
                    this.m_manufacturer = valueMap.get(key);
                    break;

                case 5:
                    this.m_model = valueMap.get(key);
                    break;

                case 6:
                    // Goes through the setter so the stored value is upper-cased, matching what
                    // setCountryCodes does for direct calls.
                    this.setCountryCodes((valueMap.get(key)));
                    break;

                case 7:
                    this.m_serialNumber = valueMap.get(key);
                    break;

                case 8:
                    this.m_os = valueMap.get(key);
                    break;

                case 9:
                    this.m_osVersion = valueMap.get(key);
                    break;

                case 10:
                    this.m_application = valueMap.get(key);
                    break;

                case 11:
                    this.m_applicationVendor = valueMap.get(key);
                    break;

                case 12:
                    this.m_appVersion = valueMap.get(key);
                    break;

                case 13:
                    this.m_wlVersion = valueMap.get(key);
                    break;
            }
        }
    }

    public String getAppVersion() {
        return m_appVersion;
    }

    public String getApplication() {
        return m_application;
    }

    public String getApplicationVendor() {
        return m_applicationVendor;
    }

    public String getCountryCodes() {
        return m_countryCodes;
    }

    /**
     * Returns defaultVal both for an unstored custom code and for any code from 1 to 63; for
     * example getCustomValue((short) 5, "x") returns "x" even though code 5 holds the model.
     */
    public String getCustomValue(short index, String defaultVal) {
        // Custom fields use index 0 or indices from 64 upwards
        if (index >= 64 || index == 0) {
            if (m_customValues.containsKey(index)) {
                defaultVal = m_customValues.get(index);
            }
        }
        return defaultVal;
    }

    /**
     * Returns the internal map itself, so entries added through it skip the code-range check in
     * setCustomValue.
     */
    public Map<Short, String> getCustomValuesMap() {
        return m_customValues;
    }

    /**
     * Builds a new map on each call; code 6 may hold null when country codes were never set.
     */
    public Map<Short, String> getDeviceIdentityMap() {
        Map<Short, String> m = new HashMap<>();
        m.put((short) 1, m_systemId);
        m.put((short) 2, m_displayNameEn);
        m.put((short) 3, m_displayNameMultiLanguage);
        m.put((short) 4, m_manufacturer);
        m.put((short) 5, m_model);
        m.put((short) 6, m_countryCodes);
        m.put((short) 7, m_serialNumber);
        m.put((short) 8, m_os);
        m.put((short) 9, m_osVersion);
        m.put((short) 10, m_application);
        m.put((short) 11, m_applicationVendor);
        m.put((short) 12, m_appVersion);
        m.put((short) 13, m_wlVersion);

        // Added last, but custom keys are 0 or 64 and above, so none overwrites a standard entry.
        m.putAll(m_customValues);

        return m;
    }

    public String getDisplayNameEn() {
        return m_displayNameEn;
    }

    public String getDisplayNameMultiLanguage() {
        return m_displayNameMultiLanguage;
    }

    public String getManufacturer() {
        return m_manufacturer;
    }

    public String getModel() {
        return m_model;
    }

    public String getOs() {
        return m_os;
    }

    public String getOsVerison() {
        return m_osVersion;
    }

    public String getSerialNumber() {
        return m_serialNumber;
    }

    public String getSystemId() {
        return m_systemId;
    }

    public String getWLSDKVersion() {
        return m_wlVersion;
    }

    /**
     * Country codes need only be non-null, so an empty string passes, while the other four fields
     * must be non-empty; a freshly constructed instance fails because those four start as "".
     */
    public boolean hasAllRequiredFields() {
        return (m_systemId != null) && !m_systemId.isEmpty() &&
                (m_displayNameEn != null) && !m_displayNameEn.isEmpty() &&
                (m_model != null) && !m_model.isEmpty() &&
                (m_manufacturer != null) && !m_manufacturer.isEmpty() &&
                (m_countryCodes != null);
    }

    public void setAppVersion(String appVersion) {
        this.m_appVersion = appVersion;
    }

    public void setApplication(String application) {
        this.m_application = application;
    }

    public void setApplicationVendor(String applicationVendor) {
        this.m_applicationVendor = applicationVendor;
    }

    /**
     * Uses String.toUpperCase, which follows the default locale; null is stored unchanged.
     */
    public void setCountryCodes(String countryCodes) {
        // country codes are stored in upper case
        if (countryCodes != null) {
            countryCodes = countryCodes.toUpperCase();
        }
        this.m_countryCodes = countryCodes;
    }

    /**
     * Writes to codes 1 through 63 are dropped without any error or return value, which keeps
     * custom entries clear of the standard codes.
     */
    public void setCustomValue(short index, String value) {
        if (index >= 64 || index == 0) {
            m_customValues.put(index, value);
        }
    }

    public void setDisplayNameEn(String displayNameEn) {
        this.m_displayNameEn = displayNameEn;
    }

    public void setDisplayNameMultiLanguage(String displayNameMultiLanguage) {
        this.m_displayNameMultiLanguage = displayNameMultiLanguage;
    }

    public void setManufacturer(String manufacturer) {
        this.m_manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.m_model = model;
    }

    public void setOs(String os) {
        this.m_os = os;
    }

    public void setOsVerison(String osVerison) {
        this.m_osVersion = osVerison;
    }

    public void setSerialNumber(String serialNumber) {
        this.m_serialNumber = serialNumber;
    }

    public void setSystemId(String systemId) {
        this.m_systemId = systemId;
    }

    @Override
    public String toString() {
        return "DeviceIdentity{" +
                "m_systemId='" + m_systemId + '\'' +
                ", m_displayNameEn='" + m_displayNameEn + '\'' +
                ", m_displayNameMultiLanguage='" + m_displayNameMultiLanguage + '\'' +
                ", m_manufacturer='" + m_manufacturer + '\'' +
                ", m_model='" + m_model + '\'' +
                ", m_countryCodes='" + m_countryCodes + '\'' +
                ", m_serialNumber='" + m_serialNumber + '\'' +
                ", m_os='" + m_os + '\'' +
                ", m_osVerison='" + m_osVersion + '\'' +
                ", m_application='" + m_application + '\'' +
                ", m_applicationVendor='" + m_applicationVendor + '\'' +
                ", m_appVersion='" + m_appVersion + '\'' +
                ", m_wlVersion='" + m_wlVersion + '\'' +
                '}';
    }
}
