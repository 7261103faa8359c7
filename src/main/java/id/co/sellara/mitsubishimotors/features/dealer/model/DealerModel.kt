/*
 * Models a dealer list response and hand-writes Parcelable encoding for each dealer entry.
 * DealerModel carries a list of Data through BaseDataModel, and each Data is flattened by
 * writeToParcel and rebuilt by CREATOR.createFromParcel. Both methods walk the fields in one fixed
 * order, so adding, removing or reordering a field means changing both together. Nullable numbers
 * and the nested model lists are preceded by a presence int, and lists also carry a count. Nested
 * OperationalModel and ServiceWorkHourModel items are rebuilt through their own CREATOR, found by
 * reflection.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class, so its
 * members survive release builds.
 */
@Keep
class DealerModel : BaseDataModel<List<DealerModel.Data>>() {

    /**
     * One dealer entry. Defaults apply only when a constructor argument is omitted;
     * rsb_dealer_status has no default and must always be passed.
     */
    @Keep
    data class Data(
        val address: String? = "",
        val city_id: Int? = 0,
        val dealer_id: Int = 0,
        val dealer_status: String? = "",
        val dealer_type: String? = "",
        val distance: Double? = 0.0,
        val fax: String? = "",
        val is_favorite: Boolean = false,
        val is_openallday: Int? = 0,
        val is_openatnight: Int? = 0,
        val latitude: String? = "",
        val longitude: String? = "",
        val map_marker: String? = "",
        val name: String? = "",
        val nickname: String? = "",
        val phone: List<String>? = emptyList(),
        val photos: List<String>? = emptyList(),
        val picture: String? = "",
        val province_id: Int? = 0,
        val type: String? = "",
        val website: String? = "",
        val rsb_dealer_status: Boolean,
        val operationals: List<OperationalModel>? = emptyList(),
        val booking_hours: List<OperationalModel>? = emptyList(),
        val operational_hours: List<OperationalModel>? = emptyList(),
        val service_disable_day: List<String>? = emptyList(),
        val service_work_hour: List<ServiceWorkHourModel>? = emptyList()

    ): Parcelable {
        /**
         * Android finds a Parcelable's creator through a static field named CREATOR, and naming
         * the companion object CREATOR exposes it under that name.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            // The @Parcelize element classes get their CREATOR at compile time, out of Kotlin's sight.
            @Suppress("UNCHECKED_CAST")
            private inline fun <reified T> creatorOf() =
                T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>

            /**
             * Arguments are read in the same order that writeToParcel writes them. For example, a
             * null city_id is written as a single 0, so the flag read sees 0 and no second int is
             * consumed. A city_id of 42 is written as 1, 42, and both ints are read back.
             */
            override fun createFromParcel(parcel: Parcel): Data {
                // Nullable values are preceded by a presence flag (0 = null), matching writeToParcel
                return Data(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else {
                        // The count follows the presence flag. The element creator is then called
                        // once per item, and each call consumes exactly that item's bytes. A count
                        // of 0 yields an empty list, which stays distinct from null.
                        val size = parcel.readInt()
                        ArrayList<OperationalModel>(size).apply {
                            for (i in 0 until size) add(creatorOf<OperationalModel>().createFromParcel(parcel))
                        }
                    },
                    if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        ArrayList<OperationalModel>(size).apply {
                            for (i in 0 until size) add(creatorOf<OperationalModel>().createFromParcel(parcel))
                        }
                    },
                    if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        ArrayList<OperationalModel>(size).apply {
                            for (i in 0 until size) add(creatorOf<OperationalModel>().createFromParcel(parcel))
                        }
                    },
                    parcel.createStringArrayList(),
                    if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        ArrayList<ServiceWorkHourModel>(size).apply {
                            for (i in 0 until size) add(creatorOf<ServiceWorkHourModel>().createFromParcel(parcel))
                        }
                    }
                )
            }

            /**
             * Parcel uses this to allocate typed arrays when reading arrays of Data.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * No file descriptors are written, so the content flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order of writes here is the wire format, and createFromParcel must read it back
         * field for field.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(address)
            // The flag keeps a null city_id distinct from an id of 0, which a bare int could not
            // do.
            if (city_id == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(city_id)
            }
            out.writeInt(dealer_id)
            out.writeString(dealer_status)
            out.writeString(dealer_type)
            if (distance == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(distance)
            }
            out.writeString(fax)
            // Non-null Booleans need no presence flag: true is written as 1 and read back as any
            // non-zero value.
            out.writeInt(if (is_favorite) 1 else 0)
            if (is_openallday == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(is_openallday)
            }
            if (is_openatnight == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(is_openatnight)
            }
            out.writeString(latitude)
            out.writeString(longitude)
            out.writeString(map_marker)
            out.writeString(name)
            out.writeString(nickname)
            // Null lists need no extra flag here. writeStringList writes -1 for null, and
            // createStringArrayList turns that back into null.
            out.writeStringList(phone)
            out.writeStringList(photos)
            out.writeString(picture)
            if (province_id == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(province_id)
            }
            out.writeString(type)
            out.writeString(website)
            // Written as 1 or 0 like is_favorite, and read back with the same non-zero test.
            out.writeInt(if (rsb_dealer_status) 1 else 0)

            if (operationals == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                // A list of two entries is written as 1, 2, and then the bytes of each entry in
                // list order. The flags argument is passed on to every element.
                out.writeInt(operationals.size)
                operationals?.forEach {
                    it!!.writeToParcel(out, flags)
                }
            }

            if (booking_hours == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(booking_hours.size)
                booking_hours?.forEach {
                    it!!.writeToParcel(out, flags)
                }
            }

            if (operational_hours == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(operational_hours.size)
                operational_hours?.forEach {
                    it!!.writeToParcel(out, flags)
                }
            }

            // This uses the string-list encoding with no flag, matching the single
            // createStringArrayList call at the same position on the read side.
            out.writeStringList(service_disable_day)

            if (service_work_hour == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                // Written last, so any new field must go after this block on both the write and
                // read sides, or in a matching place in each.
                out.writeInt(service_work_hour.size)
                service_work_hour?.forEach {
                    it!!.writeToParcel(out, flags)
                }
            }
        }
    }
}
