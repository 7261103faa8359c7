/*
 * A do-nothing handle: dispose has no effect, and handleError reports every error as not handled.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

internal object NonDisposableHandle : DisposableHandle, ErrorHandler {
    override fun handleError(e: Throwable): Boolean = false
    override fun dispose() {}
    override fun toString(): String = "NonDisposableHandle"
}
