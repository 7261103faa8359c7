/*
 * Carries two nullable URIs through Android parcels, writing uriHome then uriDetail and reading
 * them back in that same order through CREATOR.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

data class BetterModeDetailModel(
    val uriHome: String?,
    val uriDetail: String?
) : Parcelable {
    /**
     * The read order must mirror writeToParcel; swapping the reads would swap the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uriHome)
        parcel.writeString(uriDetail)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BetterModeDetailModel> {
        override fun createFromParcel(parcel: Parcel): BetterModeDetailModel {
            return BetterModeDetailModel(parcel)
        }

        override fun newArray(size: Int): Array<BetterModeDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
