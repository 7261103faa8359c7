/*
 * Holds the result of a credit simulation inquiry: a history id, the selected tenor, the tenor
 * options, the accessories, an optional car and a disclaimer text, carried as the data type of
 * BaseDataModel. Each nested data class implements Parcelable by hand. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through the companion CREATOR,
 * reads them back in that same order. CreditInquiryData nests the other three types, so its stream
 * holds their blocks inline. Reader and writer must change together, at the same position, or
 * every later field is misread.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class CreditInquiryModel : BaseDataModel<CreditInquiryModel.CreditInquiryData>() {
    data class CreditInquiryData(
        val history_id: Int,
        val selected_tenor: Int,
        val data: List<TenorData>,
        val accessories: List<AccessoriesData>,
        val car: CarData?,
        val disclaimer_text: String,
    ) : Parcelable {
        /**
         * Reads in exactly the order writeToParcel writes. List(n) runs its lambda n times, and
         * each run reads one element from the current position, so a count of 3 is followed by
         * three TenorData blocks. For the car, a 0 gives null and any other value reads a CarData.
         * The final !! throws if the string read back is null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            List(parcel.readInt()) { TenorData.CREATOR.createFromParcel(parcel) },
            List(parcel.readInt()) { AccessoriesData.CREATOR.createFromParcel(parcel) },
            if (parcel.readInt() == 0) null else CarData.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(history_id)
            parcel.writeInt(selected_tenor)
            // The size must come before the elements so the reader knows how many to read. An
            // empty list writes only 0.
            parcel.writeInt(data.size)
            for (tenor in data) {
                // Elements are written inline, without writeParcelable, so no class name goes into
                // the parcel. This is why the reader calls TenorData.CREATOR directly.
                tenor.writeToParcel(parcel, flags)
            }
            parcel.writeInt(accessories.size)
            for (accessory in accessories) {
                accessory.writeToParcel(parcel, flags)
            }
            // A leading 0/1 marks whether the car is present
            if (car == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                car.writeToParcel(parcel, flags)
            }
            // Written last, matching the last readString in the constructor.
            parcel.writeString(disclaimer_text)
        }

        /**
         * 0 declares that the contents hold no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit a static field CREATOR on the class.
         * Android's Parcelable lookup needs that field.
         */
        companion object CREATOR : Parcelable.Creator<CreditInquiryData> {
            override fun createFromParcel(parcel: Parcel): CreditInquiryData {
                return CreditInquiryData(parcel)
            }

            /**
             * Returns an array of nulls that the caller fills.
             */
            override fun newArray(size: Int): Array<CreditInquiryData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class TenorData(
        val DownPayment: Double,
        val DownPaymentPercentage: Float,
        val TotalLoan: Double,
        val InstallmentAmount: Double,
        val InstallmentPeriod: Double,
        val Tenor: Int,
        val TotalRoundedInstallment: Double,
        val TotalRoundedDownPayment: Double,
        val InterestRate: Float
    ): Parcelable {
        // The screens read the server's capitalised fields under these names.
        @get:JvmName("tenorAlias") val tenor get() = Tenor
        /**
         * Without its own JVM name, downPayment and DownPayment would both compile to
         * getDownPayment and clash. The JvmName keeps them apart, while Kotlin callers still write
         * downPayment.
         */
        @get:JvmName("downPaymentAlias") val downPayment get() = DownPayment
        @get:JvmName("totalRoundedInstallmentAlias") val totalRoundedInstallment get() = TotalRoundedInstallment
        @get:JvmName("totalLoanAlias") val totalLoan get() = TotalLoan
        @get:JvmName("interestRateAlias") val interestRate get() = InterestRate

        /**
         * Doubles, floats and ints are read in the same order as writeToParcel below. Swapping a
         * readFloat with a readDouble shifts every later value.
         */
        constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readFloat(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readFloat()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeDouble(DownPayment)
            parcel.writeFloat(DownPaymentPercentage)
            parcel.writeDouble(TotalLoan)
            parcel.writeDouble(InstallmentAmount)
            parcel.writeDouble(InstallmentPeriod)
            parcel.writeInt(Tenor)
            parcel.writeDouble(TotalRoundedInstallment)
            parcel.writeDouble(TotalRoundedDownPayment)
            // InterestRate is a Float, so it pairs with the last readFloat in the constructor.
            parcel.writeFloat(InterestRate)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TenorData> {
            override fun createFromParcel(parcel: Parcel): TenorData {
                return TenorData(parcel)
            }

            override fun newArray(size: Int): Array<TenorData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CarData(
        val id: Int,
        val brand_name: String,
        val description: String,
        val photo: String,
        val created_at: String,
        val updated_at: String,
        val car_order: Int,
        val manual_file: String?,
        val booklet_file: String,
        val special_promo: Int,
        val version: String,
        val deleted_at: String?,
        val flag: String,
        val available_book_day: Int,
        val all_car_order: Int,
        val is_active: Int,
        val detail_url: String?,
    ) : Parcelable {
        /**
         * manual_file, deleted_at and detail_url are nullable, so they use plain readString. The
         * other strings use !!, because their non-null types mean the writer can only have stored
         * non-null values there.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(brand_name)
            parcel.writeString(description)
            parcel.writeString(photo)
            parcel.writeString(created_at)
            parcel.writeString(updated_at)
            parcel.writeInt(car_order)
            // writeString accepts null and readString returns it, so nullable strings need no
            // presence flag, unlike car in CreditInquiryData.
            parcel.writeString(manual_file)
            parcel.writeString(booklet_file)
            parcel.writeInt(special_promo)
            parcel.writeString(version)
            parcel.writeString(deleted_at)
            parcel.writeString(flag)
            parcel.writeInt(available_book_day)
            parcel.writeInt(all_car_order)
            parcel.writeInt(is_active)
            parcel.writeString(detail_url)
        }

        override fun describeContents(): Int {
            return 0
        }


        /**
         * Same pattern as CreditInquiryData.CREATOR. CreditInquiryData calls createFromParcel
         * directly after reading a car flag of 1.
         */
        companion object CREATOR : Parcelable.Creator<CarData> {
            override fun createFromParcel(parcel: Parcel): CarData {
                return CarData(parcel)
            }

            override fun newArray(size: Int): Array<CarData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class AccessoriesData(
        val id: Int,
        val car_id: Int,
        val accessory_photo: String,
        val accessory_title: String,
        val accessory_part_number: String,
        val accessory_price: Int,
        val deleted_at: String?,
        val created_at: String,
        val updated_at: String,
        val accessory_description: String?,
    ) : Parcelable {
        /**
         * Two ints, three strings, then the int price, in the same order as writeToParcel.
         * deleted_at and accessory_description may come back null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(car_id)
            parcel.writeString(accessory_photo)
            parcel.writeString(accessory_title)
            parcel.writeString(accessory_part_number)
            parcel.writeInt(accessory_price)
            // deleted_at may be null, and its nullable read in the constructor sits at this same
            // position.
            parcel.writeString(deleted_at)
            parcel.writeString(created_at)
            parcel.writeString(updated_at)
            parcel.writeString(accessory_description)
        }

        override fun describeContents(): Int {
            return 0
        }


        /**
         * CreditInquiryData calls createFromParcel once for each accessory counted in its size
         * prefix.
         */
        companion object CREATOR : Parcelable.Creator<AccessoriesData> {
            override fun createFromParcel(parcel: Parcel): AccessoriesData {
                return AccessoriesData(parcel)
            }

            override fun newArray(size: Int): Array<AccessoriesData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
