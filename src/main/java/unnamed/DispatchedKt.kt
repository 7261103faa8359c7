/*
 * Resumes a continuation with a result while honouring cancellation. For a DispatchedContinuation,
 * the result is first wrapped with the cancellation callback. It then takes one of three paths:
 * handed to the dispatcher, queued on an unconfined loop already running on this thread, or
 * resumed inline inside the thread-local event loop, which then drains queued unconfined work. Any
 * other continuation is simply resumed. The file-level suppressions let this code reach internal
 * coroutine members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EQUALS_MISSING")
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadLocalEventLoop
import kotlin.coroutines.Continuation

val UNDEFINED = Tag("UNDEFINED")

@JvmField
val REUSABLE_CLAIMED = Tag("REUSABLE_CLAIMED")

fun <T> Continuation<T>.resumeCancellable(
    result: Result<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    when (this) {
        is DispatchedContinuation -> {
            val state = withCancellation(result, onCancellation)
            if (dispatcher.isDispatchNeeded(context)) {
                // The state is stored before dispatching, so the task the dispatcher later runs
                // finds the wrapped result.
                _state = state
                resumeMode = 1
                dispatcher.dispatch(context, this)
            } else {
                assertionsEnabled()
                val eventLoop = ThreadLocalEventLoop.eventLoop
                // Queuing on the running loop, instead of resuming inline, keeps nested resumes
                // from growing the stack.
                if (eventLoop.isUnconfinedLoopActive) {
                    _state = state
                    resumeMode = 1
                    eventLoop.dispatchUnconfined(this)
                } else {
                    // Resume directly on the current thread's unconfined event loop
                    eventLoop.incrementUseCount(true)
                    try {
                        val job = context[Job]
                        var cancelled = false
                        // An inactive job turns the resume into a failure carrying the job's
                        // cancellation cause, and the result is never delivered.
                        if (job != null && !job.isActive) {
                            val cause = job.getCancellationException()
                            cancelCompletedResult(state, cause)
                            resumeWith(Result.failure(cause))
                            cancelled = true
                        }
                        if (!cancelled) {
                            val delegateContext = continuation.context
                            // The thread-context elements are installed for the resume and
                            // restored in finally, unless the undispatched completion still holds
                            // the context.
                            val oldValue = updateThreadContext(delegateContext, countOrElement)
                            val undispatched = if (oldValue !== noThreadElements) {
                                undispatchedCompletionOf(continuation, delegateContext, oldValue)
                            } else {
                                null
                            }
                            try {
                                continuation.resumeWith(result)
                            } finally {
                                if (undispatched == null || undispatched.tryReleaseContext()) {
                                    restoreThreadContext(delegateContext, oldValue)
                                }
                            }
                        }
                        // Runs everything queued during the resume before the loop's use count is
                        // dropped.
                        while (eventLoop.processUnconfinedEvent()) {
                        }
                    } catch (e: Throwable) {
                        // Any throwable from resuming or draining goes to handleFatalException
                        // instead of reaching the caller.
                        handleFatalException(e, null)
                    } finally {
                        eventLoop.decrementUseCount(true)
                    }
                }
            }
        }
        else -> resumeWith(result)
    }
}
