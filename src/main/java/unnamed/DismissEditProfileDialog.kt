/*
 * Dialog callback whose single action is dismissing the dialog passed in.
 */
package unnamed

import android.content.DialogInterface

object DismissEditProfileDialog : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
