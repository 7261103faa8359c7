/*
 * Models the owner-manual response as a BaseDataModel whose payload is a list of Data records, and
 * defines a separate body for posting a digital document.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class OwnerManual: BaseDataModel<List<OwnerManual.Data>>() {
    data class Data(
        val id: Int,
        val year: Int,
        val model: String,
        val file_url: String?,
        val created_at: String,
        val updated_at: String
    )

    data class DigitalDocumentPost(
        var user_vehicle_id: Int,
        var digital_document_id: Int,
        var file_id: Int,
        var c: String? = ""
    )
}
