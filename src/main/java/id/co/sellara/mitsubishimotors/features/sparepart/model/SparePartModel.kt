/*
 * Models the part list response: the BaseDataModel wrapper carries a list of Data, each of which
 * may hold Recommendation entries. Both nested classes implement Parcelable by hand. writeToParcel
 * and createFromParcel must handle fields in exactly the same order, with the same int markers
 * before nullable Ints and lists. A change on one side that is not mirrored on the other shifts
 * every later field.
 */
package id.co.sellara.mitsubishimotors.features.sparepart.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * The response's data payload is a list of Data items.
 */
class SparePartModel : BaseDataModel<List<SparePartModel.Data>>() {
    data class Data(
        val current_price: String? = "",
        val description: String? = "",
        val description_price: String? = "",
        val is_discount: Boolean = false,
        val part_code: String? = "",
        val part_id: Int? = 0,
        val photo: String? = "",
        val recommendations: List<Recommendation?>? = emptyList(),
        val short_description: String? = "",
        val strike_price: String? = "",
        val title: String? = "",
        val type: String? = "",
        val type_id: Int? = 0
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(current_price)
            parcel.writeString(description)
            parcel.writeString(description_price)
            // Booleans are written as 1 or 0, and reading treats any non-zero int as true.
            parcel.writeInt(if (is_discount) 1 else 0)
            parcel.writeString(part_code)
            // A nullable Int gets a presence marker first: null writes only 0, while 42 writes 1
            // then 42, so the reader knows whether a second int follows.
            if (part_id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(part_id)
            }
            parcel.writeString(photo)
            // Null marker, size, then a null marker before each element
            if (recommendations == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(recommendations.size)
                for (recommendation in recommendations) {
                    if (recommendation == null) {
                        parcel.writeInt(0)
                        continue
                    }
                    parcel.writeInt(1)
                    // Each element's fields are written inline, with no class name, so the reader
                    // calls Recommendation.createFromParcel directly.
                    recommendation.writeToParcel(parcel, flags)
                }
            }
            parcel.writeString(short_description)
            parcel.writeString(strike_price)
            parcel.writeString(title)
            parcel.writeString(type)
            if (type_id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(type_id)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR, which is the name Android looks up to rebuild a Data
         * from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                val currentPrice = parcel.readString()
                val description = parcel.readString()
                val descriptionPrice = parcel.readString()
                val isDiscount = parcel.readInt() != 0
                val partCode = parcel.readString()
                // The marker is read first, and the second int is read only when the marker is
                // non-zero. For example, the ints 1 and 7 give a partId of 7, while a single 0
                // gives null.
                val partId = if (parcel.readInt() == 0) null else parcel.readInt()
                val photo = parcel.readString()
                val recommendations: ArrayList<Recommendation?>?
                if (parcel.readInt() == 0) {
                    recommendations = null
                } else {
                    val size = parcel.readInt()
                    // The list is presized to the stored count. For example, the list [null, r] is
                    // read as size 2, then marker 0, then marker 1 followed by r's fields.
                    recommendations = ArrayList(size)
                    for (i in 0 until size) {
                        recommendations.add(if (parcel.readInt() == 0) null else Recommendation.createFromParcel(parcel))
                    }
                }
                val shortDescription = parcel.readString()
                val strikePrice = parcel.readString()
                val title = parcel.readString()
                val type = parcel.readString()
                val typeId = if (parcel.readInt() == 0) null else parcel.readInt()
                // The arguments are positional and follow the constructor order, not the read
                // order of the local values.
                return Data(
                    currentPrice,
                    description,
                    descriptionPrice,
                    isDiscount,
                    partCode,
                    partId,
                    photo,
                    recommendations,
                    shortDescription,
                    strikePrice,
                    title,
                    type,
                    typeId
                )
            }

            /**
             * Supplies an array of the requested size with every slot null.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A recommendation tag attached to a part; it is only parceled inline inside a Data.
     */
    data class Recommendation(
        val recommendation_id: Int? = 0,
        val title: String? = ""
    ) : Parcelable {

        /**
         * The same presence marker pattern as Data is used for the id, which is written before the
         * title.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (recommendation_id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(recommendation_id)
            }
            parcel.writeString(title)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Recommendation> {
            override fun createFromParcel(parcel: Parcel): Recommendation {
                // Kotlin evaluates arguments left to right, so the marker and id are read before
                // the title, which matches the write order.
                return Recommendation(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Recommendation?> {
                return arrayOfNulls(size)
            }
        }
    }

}
