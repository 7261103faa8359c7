/*
 * Mutable holder for one service booklet record, with its years, file URL and status.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class ServiceBooklet(
    var id: Int,
    var year: ArrayList<String>,
    var model: String,
    var file_url: String,
    var status: Int,
    var uuid: String,
    var date_modified: String
)
