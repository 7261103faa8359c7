/*
 * Holds a single feed list item and flattens it to a Parcel and back. The nullable Int id and
 * Boolean like are each written as a presence marker, followed by the value only when one exists.
 * createFromParcel reads the fields in the same order that writeToParcel writes them.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcel
import android.os.Parcelable

data class ItemFeedModel(val id: Int? = 0,

                         val photo: String? = "",

                         val title: String? = "",

                         val date: String? = "",

                         val data: String? = "",

                         val like: Boolean? = false) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Example: id = 5 writes 1 then 5, while id = null writes only 0. The reader then skips
        // the value read, which keeps later fields aligned.
        id?.let {
            out.writeInt(1)
            out.writeInt(id)
        } ?: kotlin.run {
            out.writeInt(0)
        }

        out.writeString(this.photo)
        out.writeString(this.title)
        out.writeString(this.date)
        out.writeString(this.data)

        // Uses the same marker scheme as id. true writes 1 then 1, false writes 1 then 0, and null
        // writes only 0.
        like?.let {
            out.writeInt(1)
            out.writeInt(if (like) 1 else 0)
        } ?: kotlin.run {
            out.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ItemFeedModel> {
        override fun createFromParcel(parcel: Parcel): ItemFeedModel {
            // Arguments are evaluated left to right, so each marker is read just before its
            // optional value, matching the write sequence.
            return ItemFeedModel(
                    parcel.readInt().let { if(it == 0) null else parcel.readInt() },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let { if(it==0) null else parcel.readInt() != 0 })
        }

        override fun newArray(size: Int): Array<ItemFeedModel?> {
            return arrayOfNulls(size)
        }
    }

}
