/*
 * Handles warranty results: success with several entries shows the list dialog, one entry shows
 * its detail dialog, and no entries shows nothing. Failure shows the activity's error.
 */
package id.co.sellara.mitsubishimotors.features.home

import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import unnamed.Resource
import unnamed.WarrantyDetailDialog
import unnamed.WarrantyDialog

internal class WarrantyResultObserver(val activity: HomeActivity) : (Resource<List<WarrantyModel.DataWarranty>?>) -> Unit {
    override fun invoke(hk: Resource<List<WarrantyModel.DataWarranty>?>) {
        if(hk is Resource.Success) {
            // Null data counts as size 0, so the !! below runs only on non-null data with at least
            // 2 items; a single item takes the else branch.
            if((hk.data?.size ?: 0) > 1) {
                WarrantyDialog.showWarrantyDialog(activity.supportFragmentManager, hk.data!!)

            }else {
                hk.data?.forEach { it : WarrantyModel.DataWarranty ->
                    WarrantyDetailDialog.show(activity.supportFragmentManager, it)

                }

            }
        } else if(hk is Resource.Failure) {
            activity.showError(hk.error)

        }

    }

}
