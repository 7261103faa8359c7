/*
 * Dialog callback that opens the edit-profile link through openUrl and ignores the dialog
 * argument.
 */
package unnamed

import android.content.DialogInterface

class EditProfileDialogConfirm(private val homeFragment: HomeFragment) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        openUrl(homeFragment, "sellara://editprofile")
    }
}
