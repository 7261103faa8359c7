/*
 * Stateless callback that dismisses the dialog; FeatureUnavailableAlert uses it for its OK button.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface

internal object DismissAlertListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }

}
