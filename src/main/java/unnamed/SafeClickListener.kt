/*
 * Drops clicks that arrive within minIntervalMillis of the last accepted click, and passes
 * accepted ones to onThrottledClick, which alone resets the timer.
 */
package unnamed

import android.os.SystemClock
import android.view.View

abstract class SafeClickListener(var minIntervalMillis: Int = 1500) : ThrottledClickHandler(), View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < minIntervalMillis) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        onThrottledClick(v)
    }

}
