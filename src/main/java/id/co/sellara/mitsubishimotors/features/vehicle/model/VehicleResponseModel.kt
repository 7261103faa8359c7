/*
 * Holds a data_id that defaults to 0 and an is_sales_form flag with no default.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class VehicleResponseModel(
    val data_id: Int = 0,
    val is_sales_form: Boolean
)
