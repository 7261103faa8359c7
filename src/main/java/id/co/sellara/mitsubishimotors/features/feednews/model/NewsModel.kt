/*
 * Holds news feed entries as a list inside the BaseDataModel wrapper, with each Data item
 * parcelable for passing between components.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class NewsModel : BaseDataModel<List<NewsModel.Data>>() {

    /**
     * liked has no default, unlike the other fields, so every construction of Data must supply it.
     */
    @Parcelize
    data class Data(
        val description: String? = "",
        val news_id: Int = 0,
        val photo: String? = "",
        val photos: List<String>? = emptyList(),
        val start_date: String? = "",
        val title: String? = "",
        val liked: Boolean,
        val pdf: String? = ""
    ) : Parcelable
}
