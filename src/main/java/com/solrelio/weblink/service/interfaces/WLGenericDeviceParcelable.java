/*
 * Describes a discovered device by name, address, optional UUID and discovery channel, and sends
 * it through a Parcel. Both value constructors keep an empty UUID when none is given. The channel
 * travels as its enum ordinal, and the reader turns any ordinal beyond the known constants into
 * EDC_UNKNOWN. The string write order must match the read order in the Parcel constructor.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class WLGenericDeviceParcelable implements Parcelable {

    public static final Creator<WLGenericDeviceParcelable> CREATOR = new Creator<WLGenericDeviceParcelable>() {
        @Override
        public WLGenericDeviceParcelable createFromParcel(Parcel source) {
            return new WLGenericDeviceParcelable(source);
        }

        @Override
        public WLGenericDeviceParcelable[] newArray(int size) {
            return new WLGenericDeviceParcelable[size];
        }
    };

    /**
     * Constants travel by ordinal, so reordering or inserting them changes how values from the
     * other side of the parcel decode.
     */
    public enum EDiscoveryChannel {
        EDC_UNKNOWN,
        EDC_USB,
        EDC_BLUETOOTH,
        EDC_WIFI;
    }

    public WLGenericDeviceParcelable(String deviceName, String deviceAddress, @Nullable String deviceUUID) {
        m_deviceName = deviceName;
        m_deviceAddress = deviceAddress;
        m_discoveryChannel = EDiscoveryChannel.EDC_UNKNOWN;
        // A null UUID leaves the field at its empty-string default, so getDeviceUUID does not
        // return null after this constructor.
        if(deviceUUID != null) {
            m_deviceUUID = deviceUUID;
        }
    }

    public WLGenericDeviceParcelable(String deviceName, String deviceAddress, EDiscoveryChannel channel, @Nullable String deviceUUID) {
        m_deviceName = deviceName;
        m_deviceAddress = deviceAddress;
        // channel must not be null, because writeToParcel calls ordinal() on it.
        m_discoveryChannel = channel;
        if(deviceUUID != null) {
            m_deviceUUID = deviceUUID;
        }
    }

    public String getDeviceAddress(){
        return m_deviceAddress;
    }

    public String getDeviceName(){ return  m_deviceName; }

    public String getDeviceUUID() { return m_deviceUUID; }

    public EDiscoveryChannel getDiscoveryType() { return m_discoveryChannel; }

    private String m_deviceName;
    private String m_deviceAddress;
    /**
     * Empty-string default used whenever a constructor receives a null UUID.
     */
    private String m_deviceUUID = "";
    private EDiscoveryChannel m_discoveryChannel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_deviceName);
        dest.writeString(m_deviceAddress);
        dest.writeString(m_deviceUUID);
        // Sends the position of the constant instead of its name, which the reader maps back
        // through values().
        dest.writeInt(m_discoveryChannel.ordinal());
    }

    public WLGenericDeviceParcelable(Parcel source) {
        m_deviceName    = source.readString();
        m_deviceAddress = source.readString();
        m_deviceUUID = source.readString();
        int discoveryChannelOrdinal = source.readInt();
        // With four constants, ordinal 3 maps to EDC_WIFI and ordinal 7 falls back to EDC_UNKNOWN.
        if (discoveryChannelOrdinal < EDiscoveryChannel.values().length){
            m_discoveryChannel = EDiscoveryChannel.values()[discoveryChannelOrdinal];
        } else {
            m_discoveryChannel = EDiscoveryChannel.EDC_UNKNOWN;
        }
    }

    @Override
    public String toString(){
        return "device name: " + m_deviceName + ", device address: " + m_deviceAddress + ", device UUID: " + m_deviceUUID + ", device discovery channel: " + m_discoveryChannel;
    }

}
