/*
 * Wraps a list of read-only infographic entries as the base response payload; each entry links to
 * a car through car_id.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehicleInfographicModel : BaseDataModel<List<VehicleInfographicModel.Data>>() {
    data class Data(
        val id: Int?,
        val car_id: Int?,
        val title: String?,
        val image: String?,
        val order: Int?,
        val created_at: String?,
        val updated_at: String?,
        val webview_url: String?
    )
}
