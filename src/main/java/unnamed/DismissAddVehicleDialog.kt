/*
 * Dialog callback that only dismisses the dialog it is given.
 */
package unnamed

import android.content.DialogInterface

object DismissAddVehicleDialog : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
