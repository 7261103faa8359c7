/*
 * Dismisses the dialog it receives; AlertMessageBlock uses it for its OK button.
 */
package unnamed

import android.content.DialogInterface

internal object DismissDialogAction : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
