/*
 * Parcelable holder for the is-ccs response: a flag plus title, description and image, parcelled
 * in declaration order.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

data class CcsModel (
    val is_ccs: Boolean,
    val title: String,
    val description: String,
    var image: String
):Parcelable {
    /**
     * Each string read uses !!, so a null at any of those positions throws NullPointerException
     * instead of building the model.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Boolean is stored as an int, 1 for true and 0 for false, which the reader maps back
        // with != 0.
        val map = if (is_ccs) 1 else 0
        dest.writeInt(map)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CcsModel> {
        override fun createFromParcel(parcel: Parcel): CcsModel {
            return CcsModel(parcel)
        }

        override fun newArray(size: Int): Array<CcsModel?> {
            return arrayOfNulls(size)
        }
    }
}
