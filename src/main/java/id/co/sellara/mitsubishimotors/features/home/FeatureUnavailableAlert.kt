/*
 * Builds the alert body: it sets a message saying the feature is not yet available and adds an
 * OK-labelled negative button that dismisses the dialog through DismissAlertListener.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface
import unnamed.AlertBuilder

internal object FeatureUnavailableAlert: (AlertBuilder<out DialogInterface>)-> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.message = "Fitur belum tersedia"
        alert.negativeButton(android.R.string.ok, DismissAlertListener)
    }

}
