package id.co.sellara.mitsubishimotors.features.sales.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

/** The answer to a sales-consultant submission: the vehicle data and QR code it was made for, and the chosen consultant. */
class SalesSubmitResultModel : BaseDataModel<SalesSubmitResultModel.Data>() {
    data class Data(
        val data_id: Int? = 0,
        val qrcode_id: Int? = 0,
        val sales: SalesModel.Sale? = null,
        val qrcode: Qrcode? = null
    )

    /** The QR code the answer was made for, with the text the visitor shares. */
    @Parcelize
    data class Qrcode(
        val qrcode_id: Int? = 0,
        val title: String? = "",
        val share_text: String? = ""
    ) : Parcelable
}
