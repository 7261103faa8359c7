/*
 * Describes one available coupon's detail as the typed payload of a BaseDataModel response.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class AvailableCouponsDetailModel : BaseDataModel<AvailableCouponsDetailModel.Data>() {
    /**
     * Every field is nullable with an empty string, empty list or zero default, so readers still
     * need to handle null values. dates and locations are lists, and start_at and end_at are kept
     * as strings.
     */
    data class Data(
        val banner: String? = "",
        val coupon_id: String? = "",
        val coupon_name: String? = "",
        val description: String? = "",
        val detail_reward: String? = "",
        val end_at: String? = "",
        val gender: List<String>? = emptyList(),
        val dates: List<String>? = emptyList(),
        val id: Int? = 0,
        val image: String? = "",
        val label: String? = "",
        val limit: Int? = 0,
        val locations: List<Location>? = emptyList(),
        val start_at: String? = "",
        val status: String? = "",
        val title: String? = "",
        val date_type: String? = "",
        val type: String? = "",
        val used: Int? = 0
    )
}
