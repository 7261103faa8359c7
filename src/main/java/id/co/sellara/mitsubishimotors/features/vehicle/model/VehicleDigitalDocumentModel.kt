/*
 * Wraps a list of vehicle document entries as the payload of the shared base response type.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehicleDigitalDocumentModel : BaseDataModel<List<VehicleDigitalDocumentModel.Data>>() {
    /**
     * Only type is read-only; every other field can be changed, and the three id fields default to
     * 0 rather than null.
     */
    data class Data(
        val type: String?,
        var title: String?,
        var image: String?,
        var description: String?,
        var file: String?,
        var name: String?,
        var id : Int?= 0,
        var car_id : Int?= 0,
        var file_id : Int?= 0
    )
}
