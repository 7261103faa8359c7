/*
 * Disposes the held DisposableHandle whenever onError fires, whatever the throwable, null
 * included.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

internal class DisposeOnCancelHandler(@JvmField val disposable: DisposableHandle) : AbstractUiBase() {
    override fun onError(e: Throwable?) {
        disposable.dispose()
    }

    override fun toString(): String = "DisposeOnCancel[$disposable]"
}
