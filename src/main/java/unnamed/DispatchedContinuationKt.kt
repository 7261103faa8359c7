@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.ThreadLocalEventLoop
import kotlin.coroutines.Continuation

/**
 * Mode -1 is rejected when debug assertions are on; every other value is routed below.
 */
internal fun <T> DispatchedTask<T>.resumeDispatched(mode: Int) {
    if (DebugFlags.assertionsEnabled && mode == -1) throw AssertionError() // invalid mode value for this method
    val delegate = delegate
    // mode 4 requests an undispatched resume
    val undispatched = mode == 4
    // Dispatches only when no undispatched resume is asked for, the delegate is a
    // DispatchedContinuation, and both modes agree on being dispatched (1 or 2). Otherwise the
    // result is delivered inline.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isDispatchedMode == resumeMode.isDispatchedMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            // No dispatch is needed, so the task runs on this thread's unconfined event loop.
            resumeUnconfined(this)
        }
    } else {
        // the delegate can't be dispatched from here, or an undispatched resume was requested
        resumeUndispatchedWith(delegate, undispatched)
    }
}

/**
 * State is taken once. An exception present means failure; otherwise the stored value is the
 * success.
 */
internal fun <T> DispatchedTask<T>.resumeUndispatchedWith(delegate: Continuation<T>, undispatched: Boolean) {
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = if (exception != null) Result.failure<T>(exception) else Result.success(getSuccessfulResult<T>(state))
    // With undispatched = true the delegate must be a DispatchedContinuation, or the cast throws.
    if (undispatched) {
        (delegate as DispatchedContinuation<T>).resumeUndispatchedWith(result)
    } else {
        delegate.resumeWith(result)
    }
}

internal fun resumeUnconfined(delegate: DispatchedTask<*>) {
    val eventLoop = ThreadLocalEventLoop.eventLoop

    // Only the outermost call on a thread runs the loop. Nested calls enqueue instead, so the
    // stack stays flat.
    if (!eventLoop.isUnconfinedLoopActive) {
        eventLoop.incrementUseCount(unconfined = true)
        try {
            delegate.resumeUndispatchedWith(delegate.delegate, undispatched = true)
            // Process unconfined loop events until queue is empty.
            while (eventLoop.processUnconfinedEvent()) {
            }
        } catch (e: Throwable) {
            // Throwables from the resume or from queued events are reported here. The finally
            // block always releases the use count.
            delegate.handleFatalException(e, null)
        } finally {
            eventLoop.decrementUseCount(unconfined = true)
        }
    } else {
        // An unconfined loop is already running; queue the task there.
        eventLoop.dispatchUnconfined(delegate)
    }
}

internal val Int.isReusableMode: Boolean get() = this == 2

/**
 * Mode 2 counts as both reusable and dispatched.
 */
internal val Int.isDispatchedMode: Boolean get() = this == 1 || this == 2
