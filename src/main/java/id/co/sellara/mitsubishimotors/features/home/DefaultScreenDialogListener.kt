/*
 * Dialog callback that ignores the dialog and navigates the home activity to the home fragment's
 * tag through a NavigationEvent.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface
import unnamed.HomeFragment
import unnamed.NavigationEvent

internal class DefaultScreenDialogListener(val activity: HomeActivity) : (DialogInterface)->Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.navigate(NavigationEvent(HomeFragment.tag))
    }

}
