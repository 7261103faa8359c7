/*
 * Dialog callback that opens the login deeplink from the home activity; it does not dismiss the
 * dialog itself.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface
import unnamed.openDeeplink

internal class LoginNavigationListener(val activity: HomeActivity) : (DialogInterface)->Unit {
    override fun invoke(dialog: DialogInterface) {
        openDeeplink(activity, "sellara://login")
    }

}
