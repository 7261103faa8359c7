/*
 * Main-thread hook that returns a Boolean verdict for each ClickData.
 */
package unnamed

import androidx.annotation.MainThread

interface ClickInterceptor {
    @MainThread
    fun accept(clickData: ClickData): Boolean
}
