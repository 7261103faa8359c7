/*
 * Response of user/ponta: the linked Ponta id and the pooled unit total, both read as strings from
 * snake_case JSON keys.
 */
package id.co.sellara.mitsubishimotors.features.ponta.model

import com.google.gson.annotations.SerializedName
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class PontaModel : BaseDataModel<PontaModel.Data>() {
    data class Data(
        @SerializedName("ponta_id") val pontaId: String? = null,
        @SerializedName("total_pool_units") val totalPoolUnits: String? = null
    )
}
