/*
 * Pairs a coupon name, which may be null, with a reward detail that must be non-null.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

data class CouponModel(
    val coupon_name: String?,
    val detail_reward: String
)
