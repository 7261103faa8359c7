/*
 * Holds smart package details as five nullable strings and makes them Parcelable so they can
 * travel in Bundles or Intents; writeToParcel and Creator must keep the same field order.
 */
package id.co.sellara.mitsubishimotors.features.specialevent.model

import android.os.Parcel
import android.os.Parcelable

data class SmartPc(
    val duration: String? = "",
    val expired: String? = "",
    val join: String? = "",
    val km: String? = "",
    val type: String? = ""
):Parcelable{
    /**
     * Writes fields in constructor order; createFromParcel reads them back by position, so
     * reordering either side shifts values into the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(duration)
            writeString(expired)
            writeString(join)
            writeString(km)
            writeString(type)
        }
    }

    class Creator : Parcelable.Creator<SmartPc> {
        override fun createFromParcel(parcel: Parcel): SmartPc {
            return SmartPc(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SmartPc?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartPc> = Creator()
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
