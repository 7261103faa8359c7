/*
 * Holds one recognizable phrase: its numeric ID, text, group name, action tag, parameter tree and
 * grammar rule. For transfer over a Parcel the ID, text and group are written as primitives and
 * the parameter tree and rule as nested Parcelables, and the Parcel constructor reads them back in
 * the same order.
 */
package com.solrelio.srmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.srmanager.grammar.SpeechGrammarRule;

import java.io.Serializable;

/**
 * Represents a valid phrase for speech recognition.
 * Can be passed through a {@link Parcel}.
 *
 */

public class SpeechPhrase implements Parcelable, Serializable {

    private int m_phraseID;
    /**
     * Starts empty, so toString of a freshly built phrase gives "" rather than null.
     */
    private String m_phraseText = "";
    private String m_groupName;
    private String m_actionTag;
    /**
     * Root of the parameter tree for this phrase; null means none.
     */
    private SpeechParameter m_parameters = null;
    private SpeechGrammarRule m_rule = null;

    public String getActionTag() {
        return m_actionTag;
    }
    public String getGroupName() {
        return m_groupName;
    }
    public int getID() {
        return m_phraseID;
    }
    public SpeechParameter getParameters() {
        return m_parameters;
    }
    public String getPhraseText() {
        return m_phraseText;
    }
    public SpeechGrammarRule getRule() {
        return m_rule;
    }

    public void setActionTag(String tag) {
        m_actionTag = tag;
    }
    public void setGroupName(String name) {
        m_groupName = name;
    }
    public void setID(int value) {
        m_phraseID = value;
    }
    public void setParameters(SpeechParameter params) {
        m_parameters = params;
    }
    /**
     * Rejects null and whitespace-only text, so "  " throws, but stores accepted text untrimmed.
     */
    public void setPhraseText(String text) {
        if(text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException("Text cannot be null or empty!");
        }

        m_phraseText = text;
    }
    public void setRule(SpeechGrammarRule rule) {
        m_rule = rule;
    }

    @Override
    public String toString() {
        return getPhraseText();
    }

    /**
     * -1 stands as the ID until setID assigns one.
     */
    public SpeechPhrase() {
        this.m_phraseID = -1;
        this.m_phraseText = "";
    }

    /**
     * Unlike setPhraseText this swaps null for "" and accepts blank text without throwing.
     */
    public SpeechPhrase(int id, String text) {
        m_phraseID = id;
        m_phraseText = text != null ? text : "";
    }

    /**
     * Reads exactly the fields writeToParcel writes and in the same order; each class loader lets
     * readParcelable find that type's CREATOR.
     */
    public SpeechPhrase(Parcel in) {
        m_phraseID = in.readInt();
        m_phraseText = in.readString();
        m_groupName = in.readString();
        m_parameters = in.readParcelable(SpeechParameter.class.getClassLoader());
        m_rule = in.readParcelable(SpeechGrammarRule.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_phraseID);
        dest.writeString(m_phraseText);
        dest.writeString(m_groupName);
        // writeParcelable records a null marker for a null tree, so readParcelable gives null back
        // on the other side.
        dest.writeParcelable(m_parameters, flags);
        dest.writeParcelable(m_rule, flags);
    }

    public static final Creator<SpeechPhrase> CREATOR = new Creator<SpeechPhrase>() {
        @Override
        public SpeechPhrase createFromParcel(Parcel in) {
            return new SpeechPhrase(in);
        }

        @Override
        public SpeechPhrase[] newArray(int size) {
            return new SpeechPhrase[size];
        }
    };
}
