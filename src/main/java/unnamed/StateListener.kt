/*
 * Callback for a boolean state change, marked for main-thread calls.
 */
package unnamed

import androidx.annotation.MainThread

interface StateListener {

    @MainThread
    fun onStateChanged(state: Boolean)
}
