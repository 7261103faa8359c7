/*
 * Dialog callback that closes the given dialog and does nothing else.
 */
package unnamed

import android.content.DialogInterface

object DismissLoginDialog : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
