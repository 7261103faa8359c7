/*
 * Routes an uncaught coroutine exception to the context's CoroutineExceptionHandler. It falls back
 * to _handleCoroutineException when the context has no handler or the handler itself throws, and
 * in that case it first combines both throwables so neither is lost.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/**
 * Passes an exception to the [CoroutineExceptionHandler] of the given [CoroutineContext], or to
 * [_handleCoroutineException] when there is none or it fails.
 */
public object CoroutineExceptionHelper  {

    public fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        try {
            context[CoroutineExceptionHandler]?.let {
                it.handleException(context, exception)
                // Returns from handleCoroutineException itself, so the fallback below runs only
                // when no handler is present.
                return
            }
        } catch (t: Throwable) {
            _handleCoroutineException(context, mergeExceptions(exception, t))
            return
        }

        _handleCoroutineException(context, exception)
    }

    private fun mergeExceptions(originalException: Throwable, thrownException: Throwable): Throwable {
        if (originalException === thrownException) return originalException
        return RuntimeException("Exception while trying to handle coroutine exception", thrownException).apply {
            addSuppressed(originalException)
        }
    }
}
