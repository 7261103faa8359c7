/*
 * Parcels an EAudioOutputType as a single int: writeToParcel writes its value, and CREATOR reads
 * the int back through EAudioOutputType.fromValue.
 */
package com.solrelio.wlmediamanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.weblink.core.audioconfig.EAudioOutputType;

/**
 * Carries an EAudioOutputType through a Parcel (by its value).
 */
public class EAudioOutputTypeWrapper implements Parcelable {
    private final EAudioOutputType m_audioOutputType;

    public EAudioOutputTypeWrapper(EAudioOutputType audioOutputType) {
        m_audioOutputType = audioOutputType;
    }

    public EAudioOutputType getAudioOutputType() {
        return m_audioOutputType;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, so the reader always finds exactly one int.
        dest.writeInt(m_audioOutputType != null ? m_audioOutputType.getValue() : -1);
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<EAudioOutputTypeWrapper> CREATOR = new Parcelable.Creator<EAudioOutputTypeWrapper>() {
        @Override
        public EAudioOutputTypeWrapper createFromParcel(Parcel source) {
            return new EAudioOutputTypeWrapper(EAudioOutputType.fromValue(source.readInt()));
        }

        @Override
        public EAudioOutputTypeWrapper[] newArray(int size) {
            return new EAudioOutputTypeWrapper[size];
        }
    };
}
