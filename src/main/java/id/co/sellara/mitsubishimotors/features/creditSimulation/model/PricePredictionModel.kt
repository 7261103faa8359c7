/*
 * Response type for a price prediction, whose payload pairs a prediction_id with a set of price
 * statistics.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import com.google.gson.annotations.SerializedName
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class PricePredictionModel : BaseDataModel<PricePredictionModel.Data>() {
    data class Data(
        val prediction_id : Int,
        val data: DataPriceProduction
    )

    /**
     * Five price figures, each read as a Float from its capitalized JSON key.
     */
    data class DataPriceProduction(
        @SerializedName("PredictionPrice")
        val predictionPrice: Float,
        @SerializedName("AveragePrice")
        val averagePrice: Float,
        @SerializedName("MedianPrice")
        val medianPrice: Float,
        @SerializedName("MaxPrice")
        val maxPrice: Float,
        @SerializedName("MinPrice")
        val minPrice: Float,
    )
}
