/*
 * Response model for a scanned QR code: a BaseDataModel whose Data nests a Dealer and a list of
 * Sale entries. Every field has a default, so each class can be built with no arguments.
 */
package id.co.sellara.mitsubishimotors.features.qrcode.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class QrCodeModel: BaseDataModel<QrCodeModel.Data>() {
    data class Data(val activity: String? = "",
                    val dealer: Dealer? = Dealer(),
                    val description: String? = "",
                    val location: String? = "",
                    val qrcode_id: Int = 0,
                    val sales: List<Sale>? = emptyList(),
                    val title: String? = "",
                    val webview: String? = "")

    data class Sale(val id: Int = 0,
                    val name: String? = "")

    /**
     * Unlike Data and Sale, Dealer's strings are non-nullable.
     */
    data class Dealer(val dealer_id: Int = 0,
                      val nickname: String = "",
                      val name: String = "")
}
