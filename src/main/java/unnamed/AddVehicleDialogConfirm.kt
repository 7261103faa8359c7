/*
 * Dialog callback that opens the add-vehicle link through openUrl and ignores the dialog it
 * receives.
 */
package unnamed

import android.content.DialogInterface

class AddVehicleDialogConfirm(private val homeFragment: HomeFragment) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        openUrl(homeFragment, "sellara://vehicle?type=add")
    }
}
