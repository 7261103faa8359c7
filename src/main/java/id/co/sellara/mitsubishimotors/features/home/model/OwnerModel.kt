/*
 * Carries a post author's name as a Parcelable. It writes the single name string, and CREATOR
 * reads it back, so a null name stays null after the round trip.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

/** The member who wrote a community post. */
data class OwnerModel(val name: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OwnerModel> {
        override fun createFromParcel(parcel: Parcel): OwnerModel = OwnerModel(parcel.readString())

        override fun newArray(size: Int): Array<OwnerModel?> = arrayOfNulls(size)
    }
}
