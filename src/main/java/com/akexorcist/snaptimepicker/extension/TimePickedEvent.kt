/*
 * An immutable hour and minute pair carried as a Parcelable event. It writes hour then minute as
 * ints, and CREATOR delegates to the secondary Parcel constructor, which reads them back.
 */
package com.akexorcist.snaptimepicker.extension

import android.os.Parcel
import android.os.Parcelable

data class TimePickedEvent(val hour: Int, val minute: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hour)
        parcel.writeInt(minute)
    }

    /**
     * The reads must follow writeToParcel's order, or hour and minute would come back swapped.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimePickedEvent> {
        override fun createFromParcel(parcel: Parcel): TimePickedEvent {
            return TimePickedEvent(parcel)
        }

        override fun newArray(size: Int): Array<TimePickedEvent?> {
            return arrayOfNulls(size)
        }
    }

}
