/*
 * Stateless dialog callback that dismisses the dialog handed to it and does nothing else.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface

internal object DismissDialogListener : (DialogInterface)->Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
