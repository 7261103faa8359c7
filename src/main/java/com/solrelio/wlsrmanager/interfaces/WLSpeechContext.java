/*
 * Holds the name of a speech context so it can cross a Binder call as a Parcelable. writeToParcel
 * writes only the name, and CREATOR rebuilds the object from that one string.
 */
package com.solrelio.wlsrmanager.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A speech context (by name) that an app activates in the host's speech recognition.
 */
public class WLSpeechContext implements Parcelable {
    private final String m_contextName;

    public WLSpeechContext(String contextName) {
        m_contextName = contextName;
    }

    public String getContextName() {
        return m_contextName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_contextName);
    }

    /**
     * Reads exactly one string, mirroring writeToParcel, so any field added later must be written
     * and read in the same order.
     */
    public static final Parcelable.Creator<WLSpeechContext> CREATOR = new Parcelable.Creator<WLSpeechContext>() {
        @Override
        public WLSpeechContext createFromParcel(Parcel source) {
            return new WLSpeechContext(source.readString());
        }

        @Override
        public WLSpeechContext[] newArray(int size) {
            return new WLSpeechContext[size];
        }
    };
}
