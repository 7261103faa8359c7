/*
 * Holds an optional start and end time of day and flattens them into an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must mirror each other: start is handled before end,
 * and each present TimeValue is written and read in TimeValue's own two-int format.
 */
package com.akexorcist.snaptimepicker

import android.os.Parcel
import android.os.Parcelable

data class TimeRange(
    var start: TimeValue?,
    var end: TimeValue?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable value is prefixed with a presence flag (1 = present, 0 = null).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied to a local val because a mutable var property cannot be smart-cast to non-null
        // after the check.
        val start = this.start
        if (start != null) {
            parcel.writeInt(1)
            start.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val end = this.end
        if (end != null) {
            parcel.writeInt(1)
            end.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TimeRange> {
        override fun createFromParcel(parcel: Parcel): TimeRange {
            // Each readInt consumes the flag just before its TimeValue, so start's argument must
            // be evaluated before end's to match the write order, and a 0 flag leaves that side
            // null without reading further.
            return TimeRange(
                if (parcel.readInt() != 0) TimeValue.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) TimeValue.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<TimeRange?> {
            return arrayOfNulls(size)
        }
    }

}
