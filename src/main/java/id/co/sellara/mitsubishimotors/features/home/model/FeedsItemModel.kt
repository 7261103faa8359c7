/*
 * Holds one feed entry's id, photo and title, and flattens it to an Android Parcel so it can be
 * passed between components. writeToParcel and the private Parcel constructor must keep the same
 * field order.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

data class FeedsItemModel(val id:Int?=0, val photo:String?="", val title:String?=""):
    Parcelable{
    // A leading 0/1 flag marks whether the nullable id follows
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString())
    /**
     * A null id is written as the single flag 0, so an id of 7 takes two ints: 1, then 7.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        dest.writeString(photo)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedsItemModel> {
        override fun createFromParcel(parcel: Parcel): FeedsItemModel {
            return FeedsItemModel(parcel)
        }

        override fun newArray(size: Int): Array<FeedsItemModel?> {
            return arrayOfNulls(size)
        }
    }


}
