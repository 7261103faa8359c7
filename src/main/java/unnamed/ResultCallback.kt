/*
 * Declares one callback that receives a CallbackResult and is annotated to run on the main thread.
 */
package unnamed

import androidx.annotation.MainThread

interface ResultCallback {
    @MainThread
    fun onResult(result: CallbackResult)
}
