/*
 * Holds a status value and its title and copies both Strings to and from a Parcel, reading status
 * then title in the order writeToParcel writes them.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcel
import android.os.Parcelable

data class Statu(
    val status: String,
    val title: String
) : Parcelable {
    /**
     * Each !! throws if that String was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Statu> {
        override fun createFromParcel(parcel: Parcel): Statu {
            return Statu(parcel)
        }

        override fun newArray(size: Int): Array<Statu?> {
            return arrayOfNulls(size)
        }
    }
}
