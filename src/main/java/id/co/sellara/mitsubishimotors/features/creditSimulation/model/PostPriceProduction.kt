/*
 * Request body giving a vehicle's brand, model, location, year and distance as input for a price
 * prediction.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

data class PostPriceProduction(
    val brand: String,
    val city: String,
    val color: String,
    val distance: Int,
    val model: String,
    val province: String,
    val transmission: String,
    val year: Int,
    val variant: String,
    val c: String
)
