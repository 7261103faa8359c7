/*
 * A dialog callback that only dismisses whichever dialog it is passed.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import android.content.DialogInterface

object DismissDialogListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) { dialog.dismiss() }
}
