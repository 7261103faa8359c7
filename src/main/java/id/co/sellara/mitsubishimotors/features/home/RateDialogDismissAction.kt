/*
 * A callable dialog handler: invoking it dismisses the dialog, then reports to the HomeActivity
 * view model that the rate prompt was dismissed.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface

class RateDialogDismissAction(private val activity: HomeActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = onDismissClicked(dialog)

    fun onDismissClicked(dialog: DialogInterface) {
        dialog.dismiss()
        activity.viewModel.onRateAppDismissed()
    }
}
