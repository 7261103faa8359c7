package com.solrelio.srmanager.grammar;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.srmanager.SpeechParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about recognized speech intent.
 */
public class SpeechIntent implements Parcelable {
    /** Identifier of the rule that produced the intent. */
    private int                 m_ruleID;

    /** Name of the rule that produced the intent. */
    private String              m_ruleName;

    /** Recognized final string. */
    private String              m_recognizedText;

    /** Group name of the rule that produced the intent. */
    private String              m_groupName;

    /** Parameters parsed from the recognized final string. */
    private SpeechParameter     m_parameters;

    /** Context IDs that must be active before evaluating this intent. */
    private List<SpeechContext> m_contextIn;

    /** Context IDs that will be active if this intent is selected as winner. */
    private List<SpeechContext> m_contextOut;

    /**
     * Returns the context IDs that must be active before evaluating this intent.
     *@return list of context IDs, ot NULL if not set
     */
    public List<SpeechContext> getContextIn() {
        return m_contextIn;
    }

    /**
     * Returns the context IDs that will be active if this intent is selected
     * as winner.
     * @return list of context IDs, ot NULL if not set
     */
    public List<SpeechContext> getContextOut() {
        return m_contextOut;
    }

    /**
     * Returns the name of the recognizer's group that produced the intent.
     * @return group name
     */
    public String getGroupName() {
        return m_groupName;
    }

    /**
     * Returns the parameters parsed from the recognized final string.
     * @return speech parameters
     */
    public SpeechParameter getParameters() {
        return m_parameters;
    }

    /**
     * Returns the recognized final string.
     * @return text string
     */
    public String getRecognizedText() {
        return m_recognizedText;
    }

    /**
     * Returns the identifier of the rule that produced the intent.
     * @return rule ID
     */
    public int getRuleID() {
        return m_ruleID;
    }

    /**
     * Returns the name of the rule that produced the intent.
     * @return rule name, or NULL if not set
     */
    public String getRuleName() {
        return m_ruleName;
    }

    /**
     * Sets context IDs that must be active before evaluating this intent., or
     * NULL to unset.
     * @param contextIn list of context IDs
     */
    public void setContextIn(List<SpeechContext> contextIn) {
        this.m_contextIn = contextIn;
    }

    /**
     * Sets context IDs that will be active if this intent is selected as winner.,
     * or NULL to unset.
     * @param contextOut list of context IDs
     */
    public void setContextOut(List<SpeechContext> contextOut) {
        this.m_contextOut = contextOut;
    }

    /**
     * Sets the name of the group that produced the intent.
     * @param groundName group name
     */
    public void setGroupName(String groundName) {
        this.m_groupName = groundName;
    }

    /**
     * Sets the parameters parsed from the recognized final string, as produced
     * by speech recognizer.
     * @param parameters parameters to set
     */
    public void setParameters(SpeechParameter parameters) {
        this.m_parameters = parameters;
    }

    /**
     * Sets the recognized final string.
     * @param recognizedText recognized text
     */
    public void setRecognizedText(String recognizedText) {
        this.m_recognizedText = recognizedText;
    }

    /**
     * Sets the identifier of the rule that produced the intent.
     * @param ruleID identifier of the rule that produced the intent.
     */
    public void setRuleID(int ruleID) {
        this.m_ruleID = ruleID;
    }

    /**
     * Sets the name of the rule that produced the intent.
     * @param ruleName name of the rule that produced the intent
     */
    public void setRuleName(String ruleName) {
        this.m_ruleName = ruleName;
    }

    /**
     * Converts the intent to a string object, for easy debugging.
     * @return human readable description of the intent.
     */
    public String toString() {
        // May return null when no recognized text has been set.
        return getRecognizedText();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the read order in SpeechIntent(Parcel) exactly. Parcel data
        // carries no field names, so changing the order or adding a field on one side only shifts
        // every later read.
        dest.writeInt(m_ruleID);
        dest.writeString(m_ruleName);
        dest.writeString(m_recognizedText);
        dest.writeString(m_groupName);
        // The write flags are passed on so the nested SpeechParameter is written under the same
        // flags.
        dest.writeParcelable(m_parameters, flags);
        dest.writeList(m_contextIn);
        dest.writeList(m_contextOut);
    }
    

    /**
     * Parcelable requires this public static field to be named CREATOR, because the framework
     * looks it up by that name.
     */
    public static final Parcelable.Creator<SpeechIntent> CREATOR = new Parcelable.Creator<SpeechIntent>() {
        public SpeechIntent createFromParcel(Parcel in) {
            return new SpeechIntent(in);
        }

        public SpeechIntent[] newArray(int size) {
            return new SpeechIntent[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them. Keep both in step.
     */
    public SpeechIntent(Parcel in) {
        m_ruleID = in.readInt();
        m_ruleName = in.readString();
        m_recognizedText = in.readString();
        m_groupName = in.readString();
        // The class loader of SpeechParameter is supplied so the nested Parcelable class can be
        // resolved when unparceling.
        m_parameters = (SpeechParameter) in.readParcelable(SpeechParameter.class.getClassLoader());
        // Fresh lists are created before reading, so after unparceling both context lists are
        // never null. An intent built with the default constructor has null lists instead.
        m_contextIn = new ArrayList<SpeechContext>();
        in.readList(m_contextIn, SpeechContext.class.getClassLoader());
        m_contextOut = new ArrayList<SpeechContext>();
        in.readList(m_contextOut, SpeechContext.class.getClassLoader());
    }

    /**
     * Default constructor.
     */
    public SpeechIntent() {
    }

}
