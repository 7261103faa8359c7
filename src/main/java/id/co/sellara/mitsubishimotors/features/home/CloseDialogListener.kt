/*
 * Stateless dialog callback that dismisses whichever dialog invokes it.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface

internal object CloseDialogListener : (DialogInterface)->Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
