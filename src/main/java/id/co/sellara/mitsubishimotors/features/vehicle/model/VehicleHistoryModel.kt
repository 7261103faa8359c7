/*
 * Models a vehicle service-history payload as a list of records, each nesting a dealer, spare-part
 * lines and a smart package. Every field is nullable with a default, so a no-argument constructor
 * yields empty strings, zero, empty lists and default nested objects.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import id.co.sellara.mitsubishimotors.features.specialevent.model.SmartPc
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * The type argument makes the payload a List of Data records.
 */
class VehicleHistoryModel : BaseDataModel<List<VehicleHistoryModel.Data>>() {
    data class Data(
        val complaint: String?="",
        val date: String?="",
        val date_format: String?="",
        val msp_no: String?="",
        val work_order_number: String?="",
        val mechanic_name: String?="",
        val mechanic_notes: String?="",
        val booking_code: String?="",
        val dealer: Dealer?= Dealer(),
        val spareparts: List<SparepartsModel>? = emptyList(),
        val id: Int?=0,
        val odometer: String?="",
        val service_type: String?="",
        val smart_package: SmartPc? = SmartPc(),
        val status: String?="",
        val type_of_fisit: String?="",
        val service_kind: String?=""
    )

    data class Dealer(
        val alamat: String?  = "",
        val code: String?  = "",
        val name: String?  = "",
        val nickname: String?  = "",
        val phone: String?  = ""
    )

    /**
     * quantity is a Double, while price and campaign flag are held as Strings.
     */
    data class SparepartsModel(
        val parts_code: String? ="",
        val parts_name: String? ="",
        val quantity: Double? = 0.0,
        val sales_price_formatted: String?  ="",
        val is_campaign: String?  ="",
        val campaign_no: String?  ="",
        val campaign_description: String?  ="",
        val status: String?  ="",
    )

    /**
     * viewCek is var but id is val, so the flag can change in place; data-class equality compares
     * both.
     */
    data class SelectedView(
        val id: Int? = 0,
        var viewCek: Boolean = false
    )

    /**
     * idVin is mutable and idMember is fixed.
     */
    data class SelectedViewMember(
        val idMember: Int? = 0,
        var idVin: Int? = 0
    )
}
