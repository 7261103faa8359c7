/*
 * Click handler that dismisses the given dialog, if one exists, and then finishes the fragment's
 * host activity.
 */
package unnamed

import android.app.Dialog
import android.view.View

class CloseButtonClickListener(
    private val dialog: Dialog?,
    private val fragment: WebLinkHistoryFragment
) : SafeClickListener() {
    override fun onThrottledClick(v: View) {
        dialog?.dismiss()
        fragment.requireActivity().finish()
    }
}
