/*
 * Response type whose payload is a list of model entries, each an id and a name read through Gson
 * from the JSON keys ModelId and ModelName.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import com.google.gson.annotations.SerializedName
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ModelMRPModel : BaseDataModel<List<ModelMRPModel.DataModelMrp>>() {
    data class DataModelMrp(
        @SerializedName("ModelId")
        val modelId: Int,
        @SerializedName("ModelName")
        val modelName: String
    )
}
