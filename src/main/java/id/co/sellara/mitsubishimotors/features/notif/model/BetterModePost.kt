/*
 * Wraps a list of posts and makes it Parcelable by writing a count followed by each post in turn,
 * using BetterModeHomeModel's own parcel format.
 */
package id.co.sellara.mitsubishimotors.features.notif.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BetterModePost(
    @SerializedName("posts")
    val posts: List<BetterModeHomeModel>
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The count tells the reader how many posts to rebuild, so an empty list writes just
            // 0.
            writeInt(posts.size)
            posts.forEach {
                // Posts are written back to back with no null flag, so the list must hold only
                // non-null items.
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BetterModePost> {
        override fun createFromParcel(parcel: Parcel): BetterModePost {
            val size = parcel.readInt()
            // The capacity is preset from the count, so three posts fill the list without it
            // growing.
            val list = ArrayList<BetterModeHomeModel>(size)
            for (i in 0 until size) {
                list.add(BetterModeHomeModel.createFromParcel(parcel))
            }
            return BetterModePost(list)
        }

        override fun newArray(size: Int): Array<BetterModePost?> {
            return arrayOfNulls(size)
        }
    }
}
