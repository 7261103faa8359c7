/*
 * Extends Continuation with try-style resume calls that return Any?, a completeResume that takes a
 * non-null token, a cancellation flag and handler, and a resume bound to a given dispatcher.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher as Dispatcher

@PublishedApi
internal interface CancellableCont<in T> : Continuation<T> {
    val isCancelled: Boolean
    fun tryResume(value: T, idempotent: Any? = null): Any?
    fun tryResumeWithException(exception: Throwable): Any?
    fun completeResume(token: Any)
    fun invokeOnCancellation(handler: (cause: Throwable?) -> Unit)
    fun resumeUndispatched(dispatcher: Dispatcher, value: T)
    fun tryResumeWithHandler(value: T, onCancellation: ((cause: Throwable) -> Unit)?)
    /**
     * Takes both the idempotent value of tryResume and the cancellation callback of
     * tryResumeWithHandler.
     */
    fun tryResumeWithCancellation(
        value: T,
        idempotent: Any?,
        onCancellation: ((cause: Throwable) -> Unit)?
    ): Any?
}
