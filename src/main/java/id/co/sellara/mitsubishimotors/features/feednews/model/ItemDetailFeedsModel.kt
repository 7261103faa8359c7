/*
 * Holds the detail of a single feed item and flattens it to a Parcel and back. Strings and the
 * photo list are written directly, because the Parcel string methods carry null themselves. The
 * nullable Boolean goes behind an int presence marker. writeToParcel and createFromParcel must
 * list the fields in the same order.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcel
import android.os.Parcelable

data class ItemDetailFeedsModel(val id: Int = 0,

                                val photo: String? = "",

                                val photos: List<String>? = emptyList<String>(),

                                val title: String? = "",

                                val date: String? = "",

                                val description: String? = "",

                                val category: String? = "",


                                val url: String? = "",

                                val data: String? = "",

                                val like: Boolean? = false,

                                val pdf: String? = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.id)
        out.writeString(photo)
        // writeStringList records a null list, so createStringArrayList returns null for it. A
        // non-null list comes back as an ArrayList.
        out.writeStringList(photos)
        out.writeString(title)
        out.writeString(date)
        out.writeString(description)
        out.writeString(category)
        out.writeString(url)
        out.writeString(data)

        // null is written as a single 0, otherwise a 1 marker followed by the value
        if (like == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Example: like = true writes 1 then 1, and like = false writes 1 then 0.
            out.writeInt(if (like) 1 else 0)
        }
        out.writeString(pdf)
    }

    companion object CREATOR : Parcelable.Creator<ItemDetailFeedsModel> {
        override fun createFromParcel(parcel: Parcel): ItemDetailFeedsModel {
             // Reads the fields back in writeToParcel's order, because Kotlin evaluates the
             // arguments left to right. For like, a leading 0 gives null. Otherwise a second int
             // is read, and any non-zero value gives true.
             return ItemDetailFeedsModel(parcel.readInt(), parcel.readString(),
                            parcel.createStringArrayList(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(), parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                    parcel.readInt().let {   if (it == 0) null else parcel.readInt() != 0 },
                            parcel.readString())

        }

        override fun newArray(size: Int): Array<ItemDetailFeedsModel?> {
            return arrayOfNulls(size)
        }
    }

}
