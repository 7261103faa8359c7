/*
 * Models the result of creating a service booking: a Data payload typed into BaseDataModel, with
 * an optional nested VoucherCode.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class CreateBookingResultModel : BaseDataModel<CreateBookingResultModel.Data>(){
    /**
     * Every field is nullable with a default of 0, empty string, false or null, so any subset can
     * be passed.
     */
    data class Data(
        val id: Int? = 0,
        val booking_code: String? = "",
        val booking_id: Int? = 0,
        val complaint: String? = "",
        val promo_description: String? = "",
        val service_date: String? = "",
        val service_date_format: String? = "",
        val rtb_service_advisor_id: Int? = 0,
        val rtb_dealer_jadwal_start: String? = "",
        val rtb_dealer_jadwal_end: String? = "",
        val rtb_pickup_type: String? = "",
        val rtb_tinggal_tanggal_ambil: String? = "",
        val rtb_tinggal_tanggal_ambil_format: String? = "",
        val rtb_perbaikan_lainnya: String? = "",
        val service_category: String? = "",
        val is_rating: Boolean? = false,
        val status: String? = "",
        val voucher_code_pop_up: VoucherCode? = null
        )

    /**
     * Its three fields are non-null with no defaults, so construction requires all three.
     */
    data class VoucherCode(
        val title: String,
        val description: String,
        val voucher_code: String
    )
}
