/*
 * Models the promo response as a BaseDataModel whose payload is a list of Data entries. Each entry
 * is Parcelable, so it can be passed through Bundles or Intents.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class BannerModel : BaseDataModel<List<BannerModel.Data>>() {

    @Parcelize
    data class Data(
            val action: String? = "",
            val description: String? = "",
            val end_date: String? = "",
            val photo: String? = "",
            val photos: List<String>? = listOf(),
            val promo_id: Int? = 0,
            val promo_type: Int? = 0,
            val start_date: String? = "",
            val title: String? = "",
            val webview_link: String? = ""
    ) : Parcelable
}
