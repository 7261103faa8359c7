/*
 * Holds a status with its title, quantity and process_sequence, and copies them to and from a
 * Parcel.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcel
import android.os.Parcelable

data class StatusX(
    val status: String,
    val title: String,
    val quantity: Int,
    val process_sequence: Int
) : Parcelable {
    /**
     * Reads two Strings then two Ints, in the order writeToParcel writes them. A mismatch would
     * shift every later field, and each !! throws on a null String.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(title)
        parcel.writeInt(quantity)
        parcel.writeInt(process_sequence)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatusX> {
        override fun createFromParcel(parcel: Parcel): StatusX {
            return StatusX(parcel)
        }

        override fun newArray(size: Int): Array<StatusX?> {
            return arrayOfNulls(size)
        }
    }
}
