/*
 * Typed response carrying a list of vehicles; model, the category fields and timestamps are
 * nullable, while brand_id, brand_name, brand and name are declared non-null.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehicleModel : BaseDataModel<List<VehicleModel.VehicleData>>() {
    data class VehicleData(
        val id: Int,
        val model: String?,
        val brand_id: Int,
        val brand_name: String,
        val brand: String,
        val name: String,
        val category_id: Int?,
        val category_name: String?,
        val category_code: String?,
        val created_at: String?,
        val updated_at: String?
    )
}
