/*
 * Closes the given disclaimer dialog when a click passes ClickThrottleListener's throttling and
 * reaches onThrottledClick.
 */
package unnamed

import android.view.View

internal class DismissClickListener(private val dialog: DisclaimerDialogFragment) : ClickThrottleListener() {

    override fun onThrottledClick(v: View?) {
        dialog.dismiss()
    }
}
