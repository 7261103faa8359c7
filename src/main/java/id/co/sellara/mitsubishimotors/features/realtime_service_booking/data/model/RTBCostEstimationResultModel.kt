/*
 * Models a cost-estimation response as three nested Parcelable levels: Data holds a total and a
 * list of summaries, and each summary holds service fields and a list of part details. Each level
 * writes its fields in declaration order, and its Parcel constructor reads them back in that same
 * order, handing nested items to the child type's CREATOR. A whole tree therefore travels as one
 * flat stream. Nullable numbers and lists are preceded by an int flag, 0 for null and 1 for
 * present, while strings rely on Parcel's own null marking.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * Supplies Data as the type argument of BaseDataModel; the nested classes hold no reference to the
 * outer class and are parceled on their own.
 */
class RTBCostEstimationResultModel : BaseDataModel<RTBCostEstimationResultModel.Data>() {

    data class Data(
        val total: Long?,
        val summaries: List<ListSummeriesModel>?
    ) : Parcelable {
        /**
         * Reads exactly what writeToParcel wrote: for a total of 5000 and two summaries, the
         * stream is 1, 5000L, 1, 2, then each summary's fields. A leading 0 for either field
         * yields null and consumes nothing more.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                arrayListOf<ListSummeriesModel>().apply {
                    for (i in 0 until size) {
                        add(ListSummeriesModel.CREATOR.createFromParcel(parcel))
                    }
                }

            }
        ) {
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (total == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(total)
            }
            if (summaries == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(summaries.size)
                // Elements are written back to back with no per-item null flag, so the reading
                // loop can only find them through the count written just before.
                summaries.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks
         * up when rebuilding a Parcelable; createFromParcel only forwards to the Parcel
         * constructor.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ListSummeriesModel(
        val jasa_service: Long?,
        val jenis_service: String?,
        val jenis_kegiatan: String?,
        val estimasi_waktu: String?,
        val kind_code: String?,
        val details: List<DetailsModuleEstimation>?
    ) : Parcelable {
        /**
         * The read order must stay: the jasa_service flag and value, the four strings in
         * declaration order, then the details flag, count and items. Reordering writeToParcel
         * without changing this constructor shifts every later value.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                arrayListOf<DetailsModuleEstimation>().apply {
                    for (i in 0 until size) {
                        add(DetailsModuleEstimation.CREATOR.createFromParcel(parcel))
                    }
                }

            }
        ) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (jasa_service == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(jasa_service)
            }
            // writeString accepts null and marks it in the stream, so these strings need no
            // separate flag.
            parcel.writeString(jenis_service)
            parcel.writeString(jenis_kegiatan)
            parcel.writeString(estimasi_waktu)
            parcel.writeString(kind_code)
            if (details == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(details.size)
                details.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<ListSummeriesModel> {
            override fun createFromParcel(parcel: Parcel): ListSummeriesModel {
                return ListSummeriesModel(parcel)
            }

            override fun newArray(size: Int): Array<ListSummeriesModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The default zeros apply only when this class is built in code with those arguments left out.
     * The Parcel constructor passes null explicitly for a 0 flag, so a null price or quantity
     * stays null after a round trip.
     */
    data class DetailsModuleEstimation(
        val part_name: String?,
        val retail_price: Int? = 0,
        val part_quantity: Double? = 0.0,
        val discount_amount: Int? = 0,
        val sub_total: Int? = 0
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        ) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(part_name)
            if (retail_price == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(retail_price)
            }
            // part_quantity is a Double, so it is written with writeDouble, and the constructor
            // must read it with readDouble to keep the later fields aligned.
            if (part_quantity == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeDouble(part_quantity)
            }
            if (discount_amount == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(discount_amount)
            }
            if (sub_total == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(sub_total)
            }
        }

        companion object CREATOR : Parcelable.Creator<DetailsModuleEstimation> {
            override fun createFromParcel(parcel: Parcel): DetailsModuleEstimation {
                return DetailsModuleEstimation(parcel)
            }

            override fun newArray(size: Int): Array<DetailsModuleEstimation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
