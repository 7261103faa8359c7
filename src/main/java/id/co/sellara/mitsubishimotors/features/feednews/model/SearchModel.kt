/*
 * Search result item that stands alone as a Parcelable, not wrapped in BaseDataModel; omitted
 * arguments fall back to empty strings and 0.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SearchModel(
        val category: String? = "",
        val created: String? = "",
        val data_id: Int = 0,
        val description: String? = "",
        val image: String? = "",
        val title: String? = ""
) : Parcelable
