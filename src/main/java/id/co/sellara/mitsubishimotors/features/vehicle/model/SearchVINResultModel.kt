/*
 * Holds the details returned for one vehicle, with every field nullable, and lets Android pass it
 * between components as a Parcelable. writeToParcel writes each field in declaration order, and
 * the parcel constructor reads them back in that same order. CREATOR hands the constructor to the
 * framework. The two sides must stay aligned field for field.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import android.os.Parcel
import android.os.Parcelable

data class SearchVINResultModel(
    val color_id: Int?,
    val color_name: String?,
    val pdi_date: String?,
    val pdi_file: String?,
    val pdi_status: String?,
    val pkt_date: String?,
    val pkt_file: String?,
    val production_year: Int?,
    val user_vehicle_id: Int?,
    val variant_id: Int?,
    val variant_name: String?,
    val vehicle_name : String?,
    val vin: String?,
    val initial_engine_number: String?,
    val wa_date: String?,
    val wa_file: String?,
    val wa_status: String?,
    val car_image: String?

    ) : Parcelable {
    // Nullable ints are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Any change in field order, or a field added on only one side, shifts every later read and
     * corrupts the rebuilt object.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            // For example, a color_id of 5 writes 1 then 5, while null writes only 0, so the
            // reader skips the value read.
            if(color_id == null){
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(color_id)
            }

            writeString(color_name)
            writeString(pdi_date)
            writeString(pdi_file)
            writeString(pdi_status)
            writeString(pkt_date)
            writeString(pkt_file)

            if(production_year == null){
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(production_year)
            }

            if(user_vehicle_id == null){
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(user_vehicle_id)
            }

            if(variant_id == null){
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(variant_id)
            }


            // The remaining strings come after the four int groups, matching the last eight reads
            // in the constructor.
            writeString(variant_name)
            writeString(vehicle_name)
            writeString(vin)
            writeString(initial_engine_number)
            writeString(wa_date)
            writeString(wa_file)
            writeString(wa_status)
            writeString(car_image)
        }

    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel delegates to the parcel constructor, and newArray returns an array of the
     * given size filled with nulls.
     */
    class Creator : Parcelable.Creator<SearchVINResultModel> {
        override fun createFromParcel(parcel: Parcel): SearchVINResultModel {
            return SearchVINResultModel(parcel)
        }

        override fun newArray(size: Int): Array<SearchVINResultModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchVINResultModel> = Creator()
    }
}
