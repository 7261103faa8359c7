/*
 * Single shared function object that gives each passed progress dialog a spinner style and keeps
 * it open when touched outside.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.app.ProgressDialog

object ProgressDialogStyleConfigurer : (ProgressDialog) -> Unit {

    private fun configure(progressDialog: ProgressDialog) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setCanceledOnTouchOutside(false)
    }

    override fun invoke(p1: ProgressDialog) {
        configure(p1)
    }
}
