/*
 * Describes a dealer-suggestion response: BaseDataModel carries a list of Data, each grouping
 * nullable ListDealer entries under a category. Both nested classes are Parcelize data classes, so
 * they can travel in Android bundles.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class DealerSuggestionResultModel : BaseDataModel<List<DealerSuggestionResultModel.Data>>()
{
    @Parcelize
    data class Data(
        val category: String? = "",
        val suggestions: List<ListDealer>?
    ) : Parcelable

    /**
     * isSelected is the only var, so a selection can change in place without copying.
     */
    @Parcelize
    data class ListDealer
        (
        val dealer_id: Int? = 0,
        val dealer_code: String? = "",
        val dealer_name: String? = "",
        val distance: String? = "",
        val latitude: String? = "",
        val longitude: String? = "",
        val category: String? = "",
        val start: String? = "",
        val end: String? = "",

        var isSelected: Boolean = false
    ) : Parcelable
}
