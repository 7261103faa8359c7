/*
 * Holds one after-sales entry, with every field mutable and non-null and the timestamps kept as
 * strings.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

data class AfterSalesModel(
    var id: Int,
    var car: String,
    var car_id: Int,
    var title: String,
    var description: String,
    var order: Int,
    var file: String,
    var image: String,
    var status: String,
    var created_at: String,
    var updated_at: String
)
