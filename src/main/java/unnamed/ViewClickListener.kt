/*
 * Callback contract for receiving a clicked View.
 */
package unnamed

import android.view.View

interface ViewClickListener {
    fun onClick(view: View)
}
