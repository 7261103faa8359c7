/*
 * Holds the same eleven fields as SPKConfrimDeliveryResultModel and makes them Parcelable by hand,
 * so an instance can be put into an Android Bundle or Intent. writeToParcel and the CREATOR's
 * createFromParcel form a pair, with constructor arguments read in exactly the order the fields
 * were written, strings and Ints interleaved.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcel
import android.os.Parcelable

data class SPKSearchResultModel(
    val car_name: String,
    val discount: Int,
    val down_payment: Int,
    val image: String,
    val note: String,
    val price_type: String,
    val spk_number: String,
    val total_price: Int,
    val type_of_sale: String,
    val unit_price: Int,
    val variant_name: String
) : Parcelable {

    /**
     * If a field is added, removed or reordered here, createFromParcel needs the same change, or
     * later values are read from the wrong positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(car_name)
        parcel.writeInt(discount)
        parcel.writeInt(down_payment)
        parcel.writeString(image)
        parcel.writeString(note)
        parcel.writeString(price_type)
        parcel.writeString(spk_number)
        parcel.writeInt(total_price)
        parcel.writeString(type_of_sale)
        parcel.writeInt(unit_price)
        parcel.writeString(variant_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SPKSearchResultModel> {
        override fun createFromParcel(parcel: Parcel): SPKSearchResultModel {
            // Reads are positional, and !! throws if a string slot holds null.
            return SPKSearchResultModel(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SPKSearchResultModel?> {
            return arrayOfNulls(size)
        }
    }
}
