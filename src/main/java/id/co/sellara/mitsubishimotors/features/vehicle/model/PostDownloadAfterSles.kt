/*
 * Links an aftersales id to a user vehicle id for a download request.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class PostDownloadAfterSles (
    val aftersales_id: Int,
    val user_vehicle_id: Int,
    val c: String? = ""
)
