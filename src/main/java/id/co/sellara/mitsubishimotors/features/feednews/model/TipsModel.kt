/*
 * Holds a list of tip entries as the payload type of BaseDataModel, and @Parcelize generates the
 * Parcelable code so a single Data entry can travel in an Intent or Bundle.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class TipsModel : BaseDataModel<List<TipsModel.Data>>() {
    @Parcelize
    data class Data(
        val description: String? = "",
        val tips_id: Int = 0,
        val photo: String? = "",
        val photos: List<String>? = emptyList(),
        val start_date: String? = "",
        val title: String? = "",
        val liked: Boolean? = false
    ) : Parcelable
}
