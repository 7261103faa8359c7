/*
 * Wraps a list of accessory entries in the BaseDataModel response shape, each entry being
 * Parcelable so it can be passed between Android components.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class CarAccessoriesResultModel : BaseDataModel<List<CarAccessoriesResultModel.Data>>() {
    @Parcelize
    data class Data(
        val id: Int? = 0,
        val car_id: Int? = 0,
        val title: String? = "",
        val code: String? = "",
        val price: Long? = 0,
        val description: String? = "",
        val image: String? = "",
        var isSelected: Boolean = false
    ) : Parcelable
}
