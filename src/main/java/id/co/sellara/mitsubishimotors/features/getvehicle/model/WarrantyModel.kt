package id.co.sellara.mitsubishimotors.features.getvehicle.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

/**
 * Warranty reminder pop-ups: one per vehicle whose warranty still waits for activation.
 */
class WarrantyModel : BaseDataModel<List<WarrantyModel.DataWarranty>>() {

    @Parcelize
    data class DataWarranty(
        val id: Int,
        val vehicle_id: Int?,
        val vin: String?,
        val image: String?,
        val title: String?,
        val description: String?,
        val message: String?,
        val type: String?
    ) : Parcelable
}
