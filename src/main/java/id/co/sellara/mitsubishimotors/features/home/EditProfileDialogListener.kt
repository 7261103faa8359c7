/*
 * Dialog callback that opens the edit-profile deeplink from the home activity and leaves the
 * dialog itself untouched.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface
import unnamed.openDeeplink

internal class EditProfileDialogListener(val activity: HomeActivity) : (DialogInterface)->Unit {
    override fun invoke(dialog: DialogInterface) {
        openDeeplink(activity, "sellara://editprofile")
    }
}
