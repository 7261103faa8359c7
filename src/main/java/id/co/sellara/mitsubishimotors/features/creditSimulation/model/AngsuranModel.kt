/*
 * Pairs an integer value with a mutable checked flag and makes the pair Parcelable by hand.
 * writeToParcel writes the value and then the flag, and Creator reads them back in that same
 * order.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import android.os.Parcel
import android.os.Parcelable

data class AngsuranModel(
    val value: Int,
    var isChecked: Boolean = false
) :Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        // A Parcel has no Boolean write here, so the flag is stored as 1 or 0.
        parcel.writeInt(if(isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AngsuranModel> {
        override fun createFromParcel(parcel: Parcel): AngsuranModel {
            // The reads must follow the write order, value first. Any nonzero int comes back as
            // checked.
            return AngsuranModel(parcel.readInt(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<AngsuranModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is the name Android looks up to
         * rebuild Parcelables.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AngsuranModel> = Creator()
    }
}
