/*
 * Holds dealer filter selections as non-null values: province and city default to 0, each Boolean
 * flag to false, and operational_time to an empty string.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

data class FilterDealerState(
    val province: Int = 0,
    val city: Int = 0,
    val s1: Boolean = false,
    val s2: Boolean = false,
    val s3: Boolean = false,
    val bc: Boolean = false,
    val pcCvLcv: Boolean = false,
    val cvLcv: Boolean = false,
    val pcLcv: Boolean = false,
    val dealerTypePosition: Int = 0,
    val sunday: Boolean = false,
    val monday: Boolean = false,
    val tuesday: Boolean = false,
    val wednesday: Boolean = false,
    val thursday: Boolean = false,
    val friday: Boolean = false,
    val saturday: Boolean = false,
    val operational_time: String = ""
)
