/*
 * Describes the detail of one service booking. ServiceBookingDetailModel passes its nested Data
 * type to BaseDataModel as the generic type argument, and Data holds the booking, dealer, vehicle,
 * rating, coupon, cost estimation and accessory fields.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ServiceBookingDetailModel: BaseDataModel<ServiceBookingDetailModel.Data>() {
    /**
     * Every field is nullable. Most scalars default to 0, an empty string or false, while
     * promo_description, the rtb_ fields and coupon default to null. The last six fields have no
     * default, so a direct constructor call must pass each of them, even if only as null.
     */
    data class Data(
        val booking_id : Int? = 0,
        val brand_name : String? = "",
        val car_machine_no : String? = "",
        val car_year : String? = "",
        val color : String? = "",
        val date : String? = "",
        val dealer_address : String? = "",
        val dealer_id : Int? = 0,
        val dealer_name : String? = "",
        val dealer_nickname : String? = "",
        val dealer_status : String? = "",
        val dealer_type : String? = "",
        val is_new_rating : Boolean? = false,
        val is_submit_rating : Boolean? = false,
        val message : String? = "",
        val plate_number : String? = "",
        val service_comment : String? = "",
        val service_description : String? = "",
        val service_date_format : String? = "",
        val service_date : String? = "",
        val status : String? = "",
        val time : String? = "",
        val vehicle_id : Int? = 0,
        val promo_description : String? = null,
        val rtb_pickup_type : String? = null,
        val rtb_tinggal_tanggal_ambil : String? = null,
        val rtb_tinggal_tanggal_ambil_format : String? = null,
        val rtb_perbaikan_lainnya : String? = null,
        val coupon : CouponModel? = null,
        val perbaikan : List<RTBServiceTypeResultModel.PerbaikanModule>?,
        val cost_estimation : CostEstimationModel?,
        val dealer : DealerModel?,
        val vehicle : VehicleModel?,
        val service_advisor : ServiceDdvisorModel?,
        val accessories : List<AccessoriesModel>?
    )
}
