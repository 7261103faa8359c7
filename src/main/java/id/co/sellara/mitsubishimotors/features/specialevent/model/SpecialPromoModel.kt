/*
 * Describes the response for special promo listings: a BaseDataModel whose payload is typed as a
 * list of Data entries, one per promo, each Parcelable so it can be passed between Android
 * components.
 */
package id.co.sellara.mitsubishimotors.features.specialevent.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class SpecialPromoModel: BaseDataModel<List<SpecialPromoModel.Data>>(){
    /**
     * Every field except photos is nullable but has a non-null default, which applies only when an
     * argument is omitted at construction. Coordinates stay as strings, and dealers and photos are
     * lists.
     */
    @Parcelize
    data class Data(
            val action: String? = "",
            val dealers: List<String>? = emptyList(),
            val description: String? = "",
            val end_date: String? = "",
            val latitude: String? = "",
            val location_name: String? = "",
            val longitude: String? = "",
            val photo: String? = "",
            val photos: List<String> = emptyList(),
            val promo_id: Int? = 0,
            val promo_type: Int? = 0,
            val start_date: String? = "",
            val title: String? = "",
            val webview_link: String? = "",
            val short_description: String? = ""
    ) : Parcelable
}
