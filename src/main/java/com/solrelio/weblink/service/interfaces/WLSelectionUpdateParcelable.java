/*
 * Holds an old and a new selection range and an old and a new candidate range as eight ints, all
 * -1 by default, and sends them through a Parcel. The CREATOR reads the eight ints straight into
 * the full constructor in the same order that writeToParcel writes them. Instances built with the
 * empty constructor are filled through the setters. isValid tells whether any range moved between
 * the old and new values.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public class WLSelectionUpdateParcelable implements Parcelable {

    public static final Creator<WLSelectionUpdateParcelable> CREATOR = new Creator<WLSelectionUpdateParcelable>() {
        @Override
        public WLSelectionUpdateParcelable createFromParcel(Parcel parcel) {

            // Java evaluates arguments left to right, so the first readInt becomes oldSelStart and
            // the last becomes newCandidatesEnd. This matches the write order only while the
            // constructor's parameter order and writeToParcel stay aligned.
            return new WLSelectionUpdateParcelable(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt());
        }

        @Override
        public WLSelectionUpdateParcelable[] newArray(int size) {
            return new WLSelectionUpdateParcelable[size];
        }
    };

    /**
     * -1 is the start value for every range field, so a fresh instance from the empty constructor
     * has equal old and new values and isValid returns false.
     */
    private int m_oldSelStart = -1;
    private int m_oldSelEnd = -1;
    private int m_newSelStart = -1;
    private int m_newSelEnd = -1;
    private int m_oldCandidatesStart = -1;
    private int m_oldCandidatesEnd = -1;
    private int m_newCandidatesStart = -1;
    private int m_newCandidatesEnd = -1;

    public WLSelectionUpdateParcelable(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int oldCandidatesStart, int oldCandidatesEnd, int newCandidatesStart, int newCandidatesEnd){
        m_oldSelStart = oldSelStart;
        m_oldSelEnd = oldSelEnd;
        m_newSelStart = newSelStart;
        m_newSelEnd = newSelEnd;
        m_oldCandidatesStart = oldCandidatesStart;
        m_oldCandidatesEnd = oldCandidatesEnd;
        m_newCandidatesStart = newCandidatesStart;
        m_newCandidatesEnd = newCandidatesEnd;
    }

    /**
     * Leaves all eight fields at -1 so callers can set them one at a time.
     */
    public WLSelectionUpdateParcelable(){}

    public int getNewCandidatesEnd() {
        return m_newCandidatesEnd;
    }

    public int getNewCandidatesStart() {
        return m_newCandidatesStart;
    }

    public int getNewSelEnd() {
        return m_newSelEnd;
    }

    public int getNewSelStart() {
        return m_newSelStart;
    }

    public int getOldCandidatesEnd() {
        return m_oldCandidatesEnd;
    }

    public int getOldCandidatesStart() {
        return m_oldCandidatesStart;
    }

    public int getOldSelEnd() {
        return m_oldSelEnd;
    }

    public int getOldSelStart() {
        return m_oldSelStart;
    }

    /**
     * True when any old and new pair differs. Example: an old selection of 3..3 and a new
     * selection of 4..4 give true. If all four pairs match, including all at -1, the result is
     * false.
     */
    public boolean isValid() {
        return m_oldSelStart != m_newSelStart ||
                m_oldSelEnd != m_newSelEnd ||
                m_oldCandidatesStart != m_newCandidatesStart ||
                m_oldCandidatesEnd != m_newCandidatesEnd;
    }

    public void setNewCandidatesEnd(int newCandidatesEnd) {
        m_newCandidatesEnd = newCandidatesEnd;
    }

    public void setNewCandidatesStart(int newCandidatesStart) {
        m_newCandidatesStart = newCandidatesStart;
    }

    public void setNewSelEnd(int newSelEnd) {
        m_newSelEnd = newSelEnd;
    }

    public void setNewSelStart(int newSelStart) {
        m_newSelStart = newSelStart;
    }

    public void setOldCandidatesEnd(int oldCandidatesEnd) {
        m_oldCandidatesEnd = oldCandidatesEnd;
    }

    public void setOldCandidatesStart(int oldCandidatesStart) {
        m_oldCandidatesStart = oldCandidatesStart;
    }

    public void setOldSelEnd(int oldSelEnd) {
        m_oldSelEnd = oldSelEnd;
    }

    public void setOldSelStart(int oldSelStart) {
        m_oldSelStart = oldSelStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight ints in a fixed order with no count or tag, so adding a field needs the same
        // change in the CREATOR read and in the constructor parameters.
        dest.writeInt(m_oldSelStart);
        dest.writeInt(m_oldSelEnd);
        dest.writeInt(m_newSelStart);
        dest.writeInt(m_newSelEnd);
        dest.writeInt(m_oldCandidatesStart);
        dest.writeInt(m_oldCandidatesEnd);
        dest.writeInt(m_newCandidatesStart);
        dest.writeInt(m_newCandidatesEnd);
    }
}
