/*
 * Sends a coroutine exception to each CoroutineExceptionHandler found through ServiceLoader, then
 * to the current thread's uncaught-exception handler. A handler that throws is reported to that
 * thread handler, wrapped by mergeExceptions, and the loop goes on to the remaining handlers.
 */
package unnamed

import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Loaded once, eagerly, using the class loader of CoroutineExceptionHandler itself.
 */
private val handlers: List<CoroutineExceptionHandler> = ServiceLoader.load(
    CoroutineExceptionHandler::class.java,
    CoroutineExceptionHandler::class.java.classLoader
).iterator().asSequence().toList()

internal fun handle(context: CoroutineContext, exception: Throwable) {
    for (handler in handlers) {
        try {
            handler.handleException(context, exception)
        } catch (t: Throwable) {
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, mergeExceptions(exception, t))
        }
    }
    // The thread handler receives the exception even when no handlers were loaded.
    val currentThread = Thread.currentThread()
    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, exception)
}

/** A handler's own failure, with the exception it was handling added as suppressed. */
internal fun mergeExceptions(original: Throwable, thrown: Throwable): Throwable =
    if (original === thrown) original
    else RuntimeException("Exception while trying to handle coroutine exception", thrown).apply { addSuppressed(original) }
