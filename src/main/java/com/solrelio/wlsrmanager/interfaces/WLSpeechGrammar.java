/*
 * Wraps a grammar's text as a Parcelable so it can be sent over Binder. The whole text goes into
 * the parcel as one string, and CREATOR turns it back into a grammar.
 */
package com.solrelio.wlsrmanager.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A grammar (SRGS XML text) that an app gives the host's speech recognition.
 */
public class WLSpeechGrammar implements Parcelable {
    private final String m_grammarText;

    public WLSpeechGrammar(String grammarText) {
        m_grammarText = grammarText;
    }

    public String getGrammarText() {
        return m_grammarText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_grammarText);
    }

    /**
     * Mirrors writeToParcel by reading a single string, so a null text written there comes back as
     * null.
     */
    public static final Parcelable.Creator<WLSpeechGrammar> CREATOR = new Parcelable.Creator<WLSpeechGrammar>() {
        @Override
        public WLSpeechGrammar createFromParcel(Parcel source) {
            return new WLSpeechGrammar(source.readString());
        }

        @Override
        public WLSpeechGrammar[] newArray(int size) {
            return new WLSpeechGrammar[size];
        }
    };
}
