/*
 * A plain hour and minute pair that writes itself to a Parcel as two ints, hour then minute, and
 * is rebuilt by CREATOR reading them back in the same order; neither value is range-checked.
 */
package com.akexorcist.snaptimepicker

import android.os.Parcel
import android.os.Parcelable

data class TimeValue(
    var hour: Int,
    var minute: Int

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hour)
        parcel.writeInt(minute)
    }

    companion object CREATOR : Parcelable.Creator<TimeValue> {
        override fun createFromParcel(parcel: Parcel): TimeValue {
            return TimeValue(
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TimeValue?> {
            return arrayOfNulls(size)
        }
    }


}
