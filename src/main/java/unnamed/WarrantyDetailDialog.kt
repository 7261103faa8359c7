package unnamed

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel

/** The warranty pop-up for a single warranty: the warranty dialog showing that one item, its "activate" for that VIN. */
object WarrantyDetailDialog {
    fun show(fragmentManager: FragmentManager, data: WarrantyModel.DataWarranty) =
        WarrantyDialog().apply {
            arguments = bundleOf("data" to arrayListOf(data)) // an ArrayList: the dialog reads it back as a parcelable list
            vin = data.vin.orEmpty()
        }.show(fragmentManager, "dialog warranty")
}
