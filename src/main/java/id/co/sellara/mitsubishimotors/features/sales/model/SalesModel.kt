/*
 * Response and request shapes for a sales screen: SalesModel carries a Data payload through
 * BaseDataModel, and Data nests a Dealer and a list of Sale entries.
 */
package id.co.sellara.mitsubishimotors.features.sales.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class SalesModel : BaseDataModel<SalesModel.Data>() {
    /**
     * Every field has a default, so Data() builds a filled object: empty strings, zero ids, an
     * empty sales list and a blank Dealer.
     */
    data class Data(
        val activity: String? = "",
        val dealer: Dealer? = Dealer(),
        val description: String? = "",
        val location: String? = "",
        val qrcode_id: Int? = 0,
        val sales: List<Sale>? = emptyList(),
        val title: String? = "",
        val webview: String? = ""
    )

    data class Sale(
        val id: Int? = 0,
        val name: String? = ""
    )

    data class Dealer(
        val address: String? = "",
        val city_id: Int? = 0,
        val dealer_id: Int? = 0,
        val dealer_status: String? = "",
        val dealer_type: String? = "",
        val fax: String? = "",
        val is_openallday: Int? = 0,
        val is_openatnight: Int? = 0,
        val latitude: String? = "",
        val longitude: String? = "",
        val phone: List<String>? = emptyList(),
        val province_id: Int? = 0
    )

    /**
     * data_id must be passed explicitly even when null, qrcode_id and sales_id cannot be null, and
     * c falls back to an empty string.
     */
    data class submitPost(
        val data_id: Int?,
        val qrcode_id: Int,
        val sales_id: Int,
        val c: String = ""
    )
}
