/*
 * Click listener that dismisses the given alert dialog when a click reaches SafeClickListener's
 * onThrottledClick hook.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.view.View
import androidx.appcompat.app.AlertDialog
import unnamed.SafeClickListener

internal class DismissDialogOnClick(val dialog: AlertDialog) : SafeClickListener() {
    override fun onThrottledClick(v: View?) {
        dialog.dismiss()
    }
}
