/*
 * Typed response carrying a list of brands; the timestamps and image url are nullable, while id,
 * name and is_vehicle are declared non-null.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehicleBrandModel : BaseDataModel<List<VehicleBrandModel.DataBrand>>() {
    data class DataBrand(
        val deleted_at: String?,
        val created_at: String?,
        val brand_image_url: String?,
        val id: Int,
        val is_vehicle: Boolean,
        val updated_at : String?,
        val name : String
    )
}
