/*
 * Models the getDetail response, whose payload is a single Data object rather than a list.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class FeedsModel : BaseDataModel<FeedsModel.Data>() {

    /**
     * liked is non-nullable and has no default, so every construction of Data must pass an
     * explicit liked value.
     */
    @Parcelize
    data class Data(
            val description: String? = "",
            val photo: String? = "",
            val photos: List<String>? = listOf(),
            val start_date: String? = "",
            val title: String? = "",
            val liked: Boolean,
            val pdf: String? = ""
    ) : Parcelable
}
