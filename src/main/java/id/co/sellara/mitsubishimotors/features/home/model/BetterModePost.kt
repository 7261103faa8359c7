/*
 * Wraps the posts list from JSON and parcels it as a count followed by each post, which the
 * secondary constructor reads back in the same order.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BetterModePost(
    @SerializedName("posts") val posts: List<BetterModeHomeModel>
):Parcelable {
    /**
     * List(size) calls createFromParcel once per index in order, so a count of 0 gives an empty
     * list and reads nothing more.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { BetterModeHomeModel.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(posts.size)
        posts.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BetterModePost> {
        override fun createFromParcel(parcel: Parcel): BetterModePost {
            return BetterModePost(parcel)
        }

        override fun newArray(size: Int): Array<BetterModePost?> {
            return arrayOfNulls(size)
        }
    }
}
