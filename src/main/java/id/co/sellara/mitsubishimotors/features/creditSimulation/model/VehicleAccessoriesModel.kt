/*
 * Typed response carrying one car id and its accessories; @Parcelize generates the Parcelable code
 * for both classes.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class VehicleAccessoriesModel : BaseDataModel<VehicleAccessoriesModel.Data>(){
    @Parcelize
    data class Data(
        val car_id : Int,
        val accessories : List<AccessoriesData>
    ) : Parcelable

    /**
     * isSelected is the only var, so selection can be toggled on an existing instance; it defaults
     * to false.
     */
    @Parcelize
    data class AccessoriesData(
        val id : Int,
        val photo : String,
        val title : String,
        val part_number : String,
        val price : Int,
        var isSelected : Boolean = false
    ) : Parcelable
}
