/*
 * Value object for one set of UI restrictions that travels through Binder. writeToParcel lays out
 * the flags, then the number of messages, then a language and a message string for each. The
 * private Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package com.solrelio.weblink.service.interfaces.driverdistraction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * UI restrictions as the host service sends them: restriction flags (UIRestrictions.UIR_*) and the blocking message
 * per language.
 */
public class UIRestrictionsParcelable implements Parcelable {
    private final int m_restrictionFlags;
    private final Map<String, String> m_blockingMessageDict;

    public UIRestrictionsParcelable(int restrictionFlags, Map<String, String> blockingMessageDict) {
        m_restrictionFlags = restrictionFlags;
        // A null map becomes an empty one, so writeToParcel never dereferences null. A non-null
        // map is kept as passed, not copied.
        m_blockingMessageDict = blockingMessageDict != null ? blockingMessageDict : new HashMap<String, String>();
    }

    private UIRestrictionsParcelable(Parcel in) {
        m_restrictionFlags = in.readInt();
        m_blockingMessageDict = new HashMap<String, String>();
        // A count of 0 leaves the map empty.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // The key is read before the value, matching writeToParcel.
            String lang = in.readString();
            m_blockingMessageDict.put(lang, in.readString());
        }
    }

    public int getRestrictionFlags() {
        return m_restrictionFlags;
    }

    public Map<String, String> getBlockingMessageDict() {
        // Returns the stored map itself, so changes made by the caller show up in this object.
        return m_blockingMessageDict;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_restrictionFlags);
        dest.writeInt(m_blockingMessageDict.size());
        for (Map.Entry<String, String> entry : m_blockingMessageDict.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<UIRestrictionsParcelable> CREATOR = new Parcelable.Creator<UIRestrictionsParcelable>() {
        @Override
        public UIRestrictionsParcelable createFromParcel(Parcel source) {
            return new UIRestrictionsParcelable(source);
        }

        @Override
        public UIRestrictionsParcelable[] newArray(int size) {
            return new UIRestrictionsParcelable[size];
        }
    };
}
