/*
 * Function object that shows the wrapped progress dialog when invoked with true and dismisses it
 * when invoked with false; it keeps no state of its own.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.app.ProgressDialog

class ProgressDialogShowHideListener(private val progressDialog: ProgressDialog) : (Boolean) -> Unit {

    private fun setDialogVisible(isVisible: Boolean) {
        if (isVisible) {
            progressDialog.show()
        } else {
            progressDialog.dismiss()
        }
    }

    override fun invoke(p1: Boolean) {
        setDialogVisible(p1)
    }
}
