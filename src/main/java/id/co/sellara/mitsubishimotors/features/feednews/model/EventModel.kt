/*
 * Models the event list response as a BaseDataModel that carries a list of Parcelable Data
 * entries.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class EventModel : BaseDataModel<List<EventModel.Data>>() {

    /**
     * event_id is the only non-nullable field and defaults to 0. Every other field is nullable and
     * has a default.
     */
    @Parcelize
    data class Data(
            val description: String? = "",
            val event_id: Int = 0,
            val photo: String? = "",
            val photos: List<String>? = listOf(),
            val start_date: String? = "",
            val title: String? = "",
            val liked: Boolean? = false
    ) : Parcelable
}
