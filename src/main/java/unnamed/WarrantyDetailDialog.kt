package unnamed

import androidx.fragment.app.FragmentManager
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel

/** The warranty pop-up for a single warranty: the warranty dialog showing that one item. */
object WarrantyDetailDialog {
    fun show(fragmentManager: FragmentManager, data: WarrantyModel.DataWarranty) =
        WarrantyDialog.showWarrantyDialog(fragmentManager, arrayListOf(data)) // an ArrayList: the dialog reads it back as a parcelable list
}
