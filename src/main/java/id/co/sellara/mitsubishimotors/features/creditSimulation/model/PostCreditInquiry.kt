/*
 * Request body that describes a chosen car and the credit terms for an inquiry.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

/**
 * prediction_id is nullable, so an inquiry can be built without a price prediction.
 */
data class PostCreditInquiry(
    var car_id: Int,
    var prediction_id: Int?,
    var brand: String,
    var model: String,
    var variant: String,
    var color: String,
    var accessories: String,
    var unit_price: Int,
    var caroserie: Int,
    var tenor_in_months: Int,
    var simulation_value: Int,
    var c: String = ""
)
