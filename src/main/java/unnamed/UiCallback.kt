/*
 * Declares a callback for AccountMeta events that is annotated to run on the main thread.
 */
package unnamed

import androidx.annotation.MainThread

interface UiCallback {

    @MainThread
    fun onEvent(metaData: AccountMeta)
}
