/*
 * Declares a disposable handler that takes a throwable and returns a boolean.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

interface ErrorHandler : DisposableHandle {
    fun handleError(cause: Throwable): Boolean
}
