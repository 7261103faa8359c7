/*
 * A callable dialog handler that opens the store page for the app's own package and then reports a
 * rate click to the view model. Unlike the cancel and dismiss actions, it leaves the dialog open.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface
import unnamed.openUrl

class RateDialogMarketAction(private val activity: HomeActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = onRateClicked(dialog)

    fun onRateClicked(dialog: DialogInterface) {
        activity.openUrl("market://details?id=" + activity.packageName)
        activity.viewModel.onRateAppClicked()
    }
}
