/*
 * Sets the dialog's message and adds a negative button with the platform OK label that dismisses
 * the dialog.
 */
package unnamed

import android.content.DialogInterface

internal class AlertMessageBlock(
    private val message: String,
) : Function1<DialogBuilder<out DialogInterface>, Unit> {
    override fun invoke(alert: DialogBuilder<out DialogInterface>) {
        alert.setMessage(message)
        alert.setNegativeButton(android.R.string.ok) { DismissDialogAction(it) }
    }
}
