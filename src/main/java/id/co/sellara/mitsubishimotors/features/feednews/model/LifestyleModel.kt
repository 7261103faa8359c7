/*
 * Holds lifestyle feed entries as a list inside the BaseDataModel wrapper; each Data item is
 * Parcelable through @Parcelize, so it can pass between Android components.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class LifestyleModel : BaseDataModel<List<LifestyleModel.Data>>() {
    /**
     * Every field has a default, so Data() can be built with no arguments.
     */
    @Parcelize
    data class Data(
        val category: String? = "",
        val description: String? = "",
        val end_date: String? = "",
        val id: Int = 0,
        val image: String? = "",
        val related: String? = "",
        val related_data_id: Int? = 0,
        val start_date: String? = "",
        val title: String? = "",
        val liked: Boolean? = false
    ) : Parcelable
}
