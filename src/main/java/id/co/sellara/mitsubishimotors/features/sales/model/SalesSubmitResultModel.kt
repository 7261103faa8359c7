package id.co.sellara.mitsubishimotors.features.sales.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/** The answer to a sales-consultant submission: the vehicle data and QR code it was made for, and the chosen consultant. */
class SalesSubmitResultModel : BaseDataModel<SalesSubmitResultModel.Data>() {
    data class Data(
        val data_id: Int? = 0,
        val qrcode_id: Int? = 0,
        val sales: SalesModel.Sale? = null
    )
}
