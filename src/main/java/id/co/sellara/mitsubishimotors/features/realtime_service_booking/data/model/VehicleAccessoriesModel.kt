/*
 * Response wrapper holding one car's accessory list; apart from isSelected, fields have no
 * defaults and must be supplied.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class VehicleAccessoriesModel: BaseDataModel<VehicleAccessoriesModel.Data>() {
    @Parcelize
    data class Data(
        val car_id: Int,
        val accessories: List<AccessoriesData>
    ): Parcelable

    @Parcelize
    data class AccessoriesData(
        val id: Int,
        val photo: String,
        val title: String,
        val part_number: String,
        val price: Int,
        var isSelected : Boolean = false
    ): Parcelable
}
