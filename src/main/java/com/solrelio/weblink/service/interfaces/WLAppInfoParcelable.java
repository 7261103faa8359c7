/*
 * Carries a string-to-string property map and an optional array of package IDs through a Parcel.
 * writeToParcel writes the map as a count followed by key and value pairs, then a count followed
 * by the array, and the Parcel constructor reads the same fields in the same order, so the two
 * must be changed together. The map is final and filled by copying, while the array is set only by
 * the setter or when read from a parcel.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class WLAppInfoParcelable implements Parcelable{
    
    public static final Creator<WLAppInfoParcelable> CREATOR = new Creator<WLAppInfoParcelable>() {
        @Override
        public WLAppInfoParcelable createFromParcel(Parcel source) {
             return new WLAppInfoParcelable(source);
        }

        @Override
        public WLAppInfoParcelable[] newArray(int size) {
             return new WLAppInfoParcelable[size];
        }
    };
    
    private final Map<String, String> m_properties = new HashMap<>();

    public WLAppInfoParcelable(Map<String, String> properties) {
        // Copies the entries, so later changes to the caller's map do not reach this object.
        m_properties.putAll(properties);
    }

    /**
     * Stays null until the setter is called or a positive count is read, so an empty array sent
     * through a parcel comes back as null.
     */
    private String[] m_packageIDs;

    /** Gets the list of package IDs */
    public String [] getPackageIDsProperty () {
        return m_packageIDs;
    }

    /** Gets the properties map */
    public Map<String,String>  getProperties () {
        // Returns the live map, so changes made through it are included in the next writeToParcel.
        return m_properties;
    }

    /** Sets the list of package IDs */
    public void setPackageIDsProperty (String[] packageIDs){
        m_packageIDs = packageIDs;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_properties.size());
        for (Map.Entry<String, String> entry : m_properties.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        // The reader only reads the array when the count is positive
        if (m_packageIDs != null && m_packageIDs.length > 0) {
            dest.writeInt(m_packageIDs.length);
            dest.writeStringArray(m_packageIDs);
        } else {
            dest.writeInt(0);
        }
    }
    
    public WLAppInfoParcelable(Parcel source) {
        int n = source.readInt();
        for (int i = 0; i < n; i++) {
            String key   = source.readString();
            String value = source.readString();
            m_properties.put(key, value);
        }
        // A count of 0 leaves m_packageIDs null.
        int m = source.readInt();
        if (m > 0) {
            m_packageIDs = new String[m];
            // The array is allocated with the written length because readStringArray needs the
            // destination length to equal the length that writeStringArray recorded.
            source.readStringArray(m_packageIDs);
        }
    }
}
