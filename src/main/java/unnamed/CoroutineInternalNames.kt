@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class, ExperimentalStdlibApi::class)

package unnamed

import kotlinx.coroutines.CompletionHandlerException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.isCancellableMode as servedIsCancellableMode
import kotlinx.coroutines.resumeWithStackTrace as servedResumeWithStackTrace
import kotlinx.coroutines.withContinuationContext as servedWithContinuationContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/*
 * The names under which the kotlinx.coroutines copies of this package reach bases that the served
 * kotlinx-coroutines 1.7.3 has but marks internal (the file-level Suppress lets this module name them; a copy that
 * names one carries the same line). Each is the served class the copy was taken from: the members the copy calls or
 * overrides are the served class's own.
 */

// The node of the lock-free list in which a job keeps its handlers (RemovedItem.kt holds one, ResultSentinels.kt
// unwraps one, CancelHandler.kt is a node that is also a handler).
internal typealias BaseJob = kotlinx.coroutines.internal.LockFreeLinkedListNode

// What DispatchedTask.kt's run reads from the served library: the failed state, the error that reports a fault in
// the machinery, the dispatcher's continuation with its thread-context count, and the
// cancellable resume modes (1 and 2).
internal typealias CompletedExceptionally = kotlinx.coroutines.CompletedExceptionally
internal typealias CoroutinesInternalError = kotlinx.coroutines.CoroutinesInternalError
internal typealias DispatchedContinuation<T> = kotlinx.coroutines.internal.DispatchedContinuation<T>
internal val Int.isCancellableMode: Boolean get() = servedIsCancellableMode
internal val kotlinx.coroutines.Job.cancellationError: CancellationException get() = getCancellationException()
internal fun <T> Continuation<T>.resumeWithStackTrace(exception: Throwable) = servedResumeWithStackTrace(exception)
internal inline fun <T> withContinuationContext(continuation: Continuation<*>, countOrElement: Any?, block: () -> T): T =
    servedWithContinuationContext(continuation, countOrElement, block)

// A task's context (TimedTask.dispatcher), told when the task has run.
internal val TimedTask.timeSource: Refreshable get() = dispatcher

// The continuation whose handlers CompletedContinuation.kt calls, and those calls with the copies' handler types
// (AbstractUiBase, a function giving UnitValue): each goes to the served call, which reports a handler's failure to
// the context's exception handling.
internal typealias CancellableContinuation<T> = kotlinx.coroutines.CancellableContinuationImpl<T>

internal fun CancellableContinuation<*>.callCancelHandler(handler: AbstractUiBase, cause: Throwable?) {
    try {
        handler(cause)
    } catch (ex: Throwable) {
        handleCoroutineException(context, CompletionHandlerException("Exception in invokeOnCancellation handler for $this", ex))
    }
}

internal fun CancellableContinuation<*>.callOnCancellation(onCancellation: (cause: Throwable) -> UnitValue, cause: Throwable) {
    val served: (cause: Throwable) -> Unit = { onCancellation(it) }
    callOnCancellation(served, cause)
}

// What ResultUtilsKt.kt reads: the failed state (Failed) and the recovery switch of DebugFlags.kt.
internal typealias Failed = kotlinx.coroutines.CompletedExceptionally
internal val DebugFlags.stacktraceRecovery: Boolean get() = STACKTRACE_RECOVERY

// Stack-trace recovery over the copies' StackFrame (the served one is private to the library and walks Kotlin's
// CoroutineStackFrame): a copy of the exception whose trace is its own frames up to the first continuation frame,
// a "Coroutine boundary" frame, then the coroutine's frames from this one up its callers; the exception itself when
// it cannot be copied or there are no frames.
internal fun <E : Throwable> recoverFromStackFrame(exception: E, frame: StackFrame): E {
    val copy = kotlinx.coroutines.internal.tryCopyException(exception) ?: return exception
    val frames = generateSequence(frame) { it.getCallerFrame() }.map { it.getStackTraceElement() }.toList()
    if (frames.isEmpty()) return exception
    val ownTrace = exception.stackTrace
    val boundary = ownTrace.indexOfFirst { it.className == "kotlin.coroutines.jvm.internal.BaseContinuationImpl" }
    val own = if (boundary == -1) emptyList() else ownTrace.take(boundary)
    copy.stackTrace = (own + StackTraceElement("\b\b\b(Coroutine boundary", "\b", "\b", -1) + frames).toTypedArray()
    return copy
}

// CancellableCoroutine.kt (the undispatched coroutine) and what it reads: its base, the served scope coroutine, whose
// continuation (uCont) the copy calls delegate; the marker the copies' updateThreadContext gives for a context without
// thread-context elements; and the undispatched coroutine up the caller frames of a continuation that restores the
// thread context when it completes (served: updateUndispatchedCompletion, over its own UndispatchedCoroutine). A
// dispatched coroutine on the way ends the search: its resume runs in its own context.
internal val <T> kotlinx.coroutines.internal.ScopeCoroutine<T>.delegate: Continuation<T> get() = uCont
internal val noThreadElements: Any? = updateThreadContext(EmptyCoroutineContext, null)

internal fun undispatchedCompletionOf(continuation: Continuation<*>, context: CoroutineContext, oldValue: Any?): CancellableCoroutine<*>? {
    if (continuation !is CoroutineStackFrame || context[ContextElementKey] == null) return null
    var frame: CoroutineStackFrame = continuation
    while (frame !is kotlinx.coroutines.DispatchedCoroutine<*>) {
        frame = frame.callerFrame ?: return null
        if (frame is CancellableCoroutine<*>) {
            frame.saveContext(context, oldValue)
            return frame
        }
    }
    return null
}

// --- part coa (job tree): the served internal classes the job-tree copies name ---
// The marker of a cancellable continuation's state that is not a result (CancelHandler.2.kt, the served CancelHandler's
// copy on ThrowableHandler).
internal typealias HandlerMarker = kotlinx.coroutines.NotCompleted
// part cob: the time source that ThreadEventLoop.kt's wakeUp reads before it unparks the worker (served: the
// internal timeSource, set only by tests).
internal object AwaitUtils {
    fun getService() = kotlinx.coroutines.timeSource
}

// part cob: the default sizes of the scheduler that SchedulerDispatcher.kt builds (the served scheduling defaults).
internal object SchedulerDefaults {
    val CORE_POOL_SIZE: Int get() = kotlinx.coroutines.scheduling.CORE_POOL_SIZE
    val MAX_POOL_SIZE: Int get() = kotlinx.coroutines.scheduling.MAX_POOL_SIZE
    val IDLE_WORKER_KEEP_ALIVE_NS: Long get() = kotlinx.coroutines.scheduling.IDLE_WORKER_KEEP_ALIVE_NS
}
