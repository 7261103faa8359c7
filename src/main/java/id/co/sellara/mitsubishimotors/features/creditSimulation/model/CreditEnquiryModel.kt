/*
 * Specialises BaseDataModel with one credit enquiry result: a history id, the chosen tenor, a list
 * of down-payment rows and an untyped accessories value.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import com.google.gson.annotations.SerializedName
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class CreditEnquiryModel : BaseDataModel<CreditEnquiryModel.Data>(){
    /**
     * history_id and selected_tenor are snake case in JSON. The data and accessories fields keep
     * their own names, and accessories accepts any JSON shape.
     */
    data class Data(
        @SerializedName("history_id")
        val historyId: Int,
        @SerializedName("selected_tenor")
        val selectedTenor: Int,
        val data: List<DataHistory>,
        val accessories: Any?
    )

    /**
     * Both values are Int, so the percentage holds whole numbers only.
     */
    data class DataHistory(
            @SerializedName("DownPayment")
            val downPayment: Int,
            @SerializedName("DownPaymentPercentage")
            val downPaymentPercentage: Int
        )
}
