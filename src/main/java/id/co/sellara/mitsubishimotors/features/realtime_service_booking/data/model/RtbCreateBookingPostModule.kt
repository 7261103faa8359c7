/*
 * Holds the fields of a service booking request and lets them travel between Android components as
 * a Parcelable. writeToParcel writes every field in a fixed order, and createFromParcel reads them
 * back in that same order. Nullable ints are stored as a presence flag, while non-null strings are
 * read back with !!.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcel
import android.os.Parcelable

data class RtbCreateBookingPostModule(
    val vehicle_id: Int,
    val booking_date: String,
    val booking_time: String,
    val complaint: String,
    val accessories: String,
    val coupon_id: Int?,
    val pickup_type: String,
    val tinggal_tanggal_ambil: String,
    val tinggal_waktu_ambil: String,
    val dealer_id: Int,
    val dealer_jadwal_start: String,
    val dealer_jadwal_end: String,
    val service_category: String,
    val service_type_id: Int?,
    val perbaikan: String?,
    val perbaikan_lainnya: String,
    val service_advisor_id: Int?,
    val is_booked: Int?,
    val c: String = ""
) : Parcelable {
    /**
     * Naming the companion CREATOR gives the class the static field Android looks up when it
     * rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RtbCreateBookingPostModule> {
        override fun createFromParcel(parcel: Parcel): RtbCreateBookingPostModule {
            // Arguments are read in exactly the order writeToParcel writes them, so reordering or
            // adding a field on one side only shifts every later value.
            return RtbCreateBookingPostModule(
                vehicle_id = parcel.readInt(),
                booking_date = parcel.readString()!!,
                booking_time = parcel.readString()!!,
                complaint = parcel.readString()!!,
                accessories = parcel.readString()!!,
                coupon_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                pickup_type = parcel.readString()!!,
                tinggal_tanggal_ambil = parcel.readString()!!,
                tinggal_waktu_ambil = parcel.readString()!!,
                dealer_id = parcel.readInt(),
                dealer_jadwal_start = parcel.readString()!!,
                dealer_jadwal_end = parcel.readString()!!,
                service_category = parcel.readString()!!,
                service_type_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                perbaikan = parcel.readString(),
                perbaikan_lainnya = parcel.readString()!!,
                service_advisor_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                is_booked = if (parcel.readInt() != 0) parcel.readInt() else null,
                c = parcel.readString()!!
            )
        }

        /**
         * Returns an empty array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<RtbCreateBookingPostModule?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(vehicle_id)
        out.writeString(booking_date)
        out.writeString(booking_time)
        out.writeString(complaint)
        out.writeString(accessories)
        // Nullable ints are written as a presence flag followed by the value
        if (coupon_id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(coupon_id)
        }
        out.writeString(pickup_type)
        out.writeString(tinggal_tanggal_ambil)
        out.writeString(tinggal_waktu_ambil)
        out.writeInt(dealer_id)
        out.writeString(dealer_jadwal_start)
        out.writeString(dealer_jadwal_end)
        out.writeString(service_category)
        if (service_type_id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(service_type_id)
        }
        // perbaikan may be null here, and it is the only string read back without !!.
        out.writeString(perbaikan)
        out.writeString(perbaikan_lainnya)
        if (service_advisor_id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(service_advisor_id)
        }
        if (is_booked == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(is_booked)
        }
        // c is written last, so its read must stay last in createFromParcel.
        out.writeString(c)
    }
}
