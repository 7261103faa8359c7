/*
 * Models a service recommendation response as a list of Data entries, each with a type string and
 * a list of selectable recommendation items. Both classes are Parcelable: they write fields in
 * declaration order and read them back in the same order. Data writes a presence flag and a count,
 * then hands each item to ListRekomendasiModule's CREATOR.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class RTBServiceRecommendationResult : BaseDataModel<List<RTBServiceRecommendationResult.Data>>() {

    /**
     * The empty-string and null defaults apply only to direct construction; the Parcel constructor
     * passes readString's result as is, so a null tipe is restored as null.
     */
    data class Data(
        val tipe: String? = "",
        val rekomendasi: List<ListRekomendasiModule>? = null
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                arrayListOf<ListRekomendasiModule>().apply {
                    for (i in 0 until size) {
                        add(ListRekomendasiModule.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        ) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tipe)
            if (rekomendasi == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(rekomendasi.size)
                rekomendasi.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * isSelected is a mutable var in the primary constructor, so it takes part in equals and
     * hashCode and is carried through the Parcel as 1 or 0.
     */
    data class ListRekomendasiModule(
        val description: String,
        var isSelected: Boolean = false
    ) : Parcelable {
        /**
         * The !! expects a stream produced by writeToParcel, which always writes a string because
         * description is non-null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt() != 0
        ) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(description)
            parcel.writeInt(if (isSelected) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<ListRekomendasiModule> {
            override fun createFromParcel(parcel: Parcel): ListRekomendasiModule {
                return ListRekomendasiModule(parcel)
            }

            override fun newArray(size: Int): Array<ListRekomendasiModule?> {
                return arrayOfNulls(size)
            }
        }
    }
}
