/*
 * Sends a CharSequence through a Parcel by delegating both directions to TextUtils, so supported
 * styling spans travel with the text.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 *
 * WLCharSequenceParcelable is used as wrapper to pass a CharSequence through a Parcel.
 *
 */
public class WLCharSequenceParcelable implements Parcelable {

    public static final Creator<WLCharSequenceParcelable> CREATOR = new Creator<WLCharSequenceParcelable>() {
        @Override
        public WLCharSequenceParcelable createFromParcel(Parcel source) {
            return new WLCharSequenceParcelable(source);
        }

        @Override
        public WLCharSequenceParcelable[] newArray(int size) {
            return new WLCharSequenceParcelable[size];
        }
    };

    private CharSequence m_charSequence;

    public WLCharSequenceParcelable(CharSequence charSequence) {
        m_charSequence = charSequence;
    }

    public CharSequence getCharSequence() {
        return m_charSequence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TextUtils writes the text together with its parcelable spans, and the Parcel constructor
        // must read it back with the matching TextUtils creator.
        TextUtils.writeToParcel(m_charSequence, dest, flags);
    }
    
    public WLCharSequenceParcelable(Parcel source) {
        // Mirrors the TextUtils write, so the format stays whatever TextUtils defines on both
        // sides.
        m_charSequence   = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
    }
}
