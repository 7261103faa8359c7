/*
 * Dialog callback that opens the login link through openUrl and ignores the dialog argument.
 */
package unnamed

import android.content.DialogInterface

class LoginDialogConfirm(private val homeFragment: HomeFragment) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        openUrl(homeFragment, "sellara://login")
    }
}
