/*
 * Response model whose payload is a list of FAQ entries, each one a Parcelable Data that can be
 * passed through an Android Bundle or Intent.
 */
package id.co.sellara.mitsubishimotors.features.faq.model

import android.os.Parcelable

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class FaqModel: BaseDataModel<List<FaqModel.Data>>() {
    @Parcelize
    data class Data(
        val description: String? = "",
        val question_id: Int = 0,
        val title: String? = "",
        val feedback: Boolean? = false
    ): Parcelable
}
