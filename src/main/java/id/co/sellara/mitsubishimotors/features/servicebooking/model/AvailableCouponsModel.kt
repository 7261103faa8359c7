/*
 * Carries a list of available coupons as the typed payload of BaseDataModel. Each coupon's fields
 * are held in the nested Data class, and Data refers to Location for its province entries.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class AvailableCouponsModel : BaseDataModel<List<AvailableCouponsModel.Data>>() {
    /**
     * Every field is nullable but has a default of an empty string, an empty list or zero. So
     * Data() built without arguments has no null fields. The locations field holds Location
     * entries from the same package.
     */
    data class Data(
        val banner: String? = "",
        val coupon_id: String? = "",
        val coupon_name: String? = "",
        val description: String? = "",
        val detail_reward: String? = "",
        val end_at: String? = "",
        val gender: List<String>? = listOf(),
        val dates: List<String>? = listOf(),
        val id: Int? = 0,
        val image: String? = "",
        val label: String? = "",
        val limit: Int? = 0,
        val locations: List<Location>? = listOf(),
        val start_at: String? = "",
        val status: String? = "",
        val title: String? = "",
        val type: String? = "",
        val date_type: String? = "",
        val used: Int? = 0
    )
}
