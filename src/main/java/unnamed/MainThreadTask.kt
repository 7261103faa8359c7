/*
 * Callback whose run() is annotated for main-thread calls only.
 */
package unnamed

import androidx.annotation.MainThread

interface MainThreadTask {
    @MainThread
    fun run()
}
