/*
 * Holds a chassis and engine number pair with a mutable check flag, and makes it Parcelable by
 * hand. writeToParcel and createFromParcel must keep the same field order. Equality also compares
 * the flag.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcel
import android.os.Parcelable

data class SPKDialogModel(
    val chassisNo: String,
    val engineNo: String,
    var isCheckState : Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chassisNo)
        parcel.writeString(engineNo)
        // The flag travels as an Int, and createFromParcel treats any non-zero value as true.
        parcel.writeInt(if (isCheckState) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SPKDialogModel> {
        override fun createFromParcel(parcel: Parcel): SPKDialogModel {
            return SPKDialogModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SPKDialogModel?> {
            return arrayOfNulls(size)
        }
    }
}
