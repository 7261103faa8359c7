/*
 * Holds a coupon's name and reward detail, both defaulting to empty strings.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class CouponModel(
    val coupon_name: String? = "",
    val detail_reward: String? = "",
)
