/*
 * Specialises BaseDataModel with a list of brand entries. Gson maps the capitalised JSON keys
 * BrandId and BrandName onto camel-case properties.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import com.google.gson.annotations.SerializedName
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class BrandMrpModel : BaseDataModel<List<BrandMrpModel.DataMRPModel>>(){
    data class DataMRPModel(
        @SerializedName("BrandId")
        val brandId: Int,
        @SerializedName("BrandName")
        val brandName: String
    )
}
