/*
 * Describes one service booking in detail by giving BaseDataModel a single Data record with
 * vehicle, dealer, schedule, rating and coupon fields.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ServiceBookingDetailModel :  BaseDataModel<ServiceBookingDetailModel.Data>() {
    /**
     * Every property is nullable but has a default, so a record built without arguments holds 0,
     * empty strings and false. Only promo_description and coupon default to null, so callers must
     * null-check those two even then.
     */
    data class Data(
        val booking_id: Int? = 0,
        val brand_name: String? = "",
        val car_machine_no: String? = "",
        val car_year: String? = "",
        val color: String? = "",
        val date: String? = "",
        val dealer_address: String? = "",
        val dealer_id: Int? = 0,
        val dealer_name: String? = "",
        val dealer_nickname: String? = "",
        val dealer_status: String? = "",
        val dealer_type: String? = "",
        val is_new_rating: Boolean? = false,
        val is_submit_rating: Boolean? = false,
        val message: String? = "",
        val plate_number: String? = "",
        val service_comment: String? = "",
        val service_description: String? = "",
        val status: String? = "",
        val time: String? = "",
        val vehicle_id: Int? = 0,
        val promo_description: String? = null,
        val coupon: CouponModel? = null
    )
}
