@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class, ExperimentalStdlibApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.isCancellableMode as servedIsCancellableMode
import kotlinx.coroutines.resumeWithStackTrace as servedResumeWithStackTrace
import kotlinx.coroutines.withContinuationContext as servedWithContinuationContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

/*
 * The names under which the kotlinx.coroutines copies of this package reach bases that the served
 * kotlinx-coroutines 1.7.3 has but marks internal (the file-level Suppress lets this module name them; a copy that
 * names one carries the same line). Each is the served class the copy was taken from: the members the copy calls or
 * overrides are the served class's own.
 */

// The node of the lock-free list in which a job keeps its handlers (RemovedItem.kt holds one, ResultSentinels.kt
// unwraps one, CancelHandler.kt is a node that is also a handler).
internal typealias BaseJob = kotlinx.coroutines.internal.LockFreeLinkedListNode

// A continuation whose own toString names it (ObjectStrings.kt): the dispatcher's continuation.
internal typealias SelfDescribingContinuation = kotlinx.coroutines.internal.DispatchedContinuation<*>

// The lock-free queue of tasks (DefaultFlagProvider.kt is the scheduler's global queue of TimedTask).
internal typealias TaskQueue<E> = kotlinx.coroutines.internal.LockFreeTaskQueue<E>

// A thread's event loop (ThreadLocalHolder.kt keeps one a thread) and the loop that blocks the thread it was made on
// (ThreadScopeFactory.kt).
internal typealias ThreadScope = kotlinx.coroutines.EventLoop
internal typealias ThreadScopeImpl = kotlinx.coroutines.BlockingEventLoop

// The dispatcher that executor-backed dispatchers extend (CoroutineDispatcher.kt), and its context key as
// CoroutineDispatcher2.Key reads it.
typealias CoroutineDispatcher2 = kotlinx.coroutines.CoroutineDispatcher
val kotlinx.coroutines.CoroutineDispatcher.Key.Key: kotlinx.coroutines.CoroutineDispatcher.Key get() = this

// What DispatchedTask.kt's run reads from the served library: the failed state, the error that reports a fault in
// the machinery, the dispatcher's continuation with its thread-context count, the job in the context (Job3), and
// the cancellable resume modes (1 and 2).
internal typealias CompletedExceptionally = kotlinx.coroutines.CompletedExceptionally
internal typealias CoroutinesInternalError = kotlinx.coroutines.CoroutinesInternalError
internal typealias DispatchedContinuation<T> = kotlinx.coroutines.internal.DispatchedContinuation<T>
typealias Job3 = kotlinx.coroutines.Job
internal val Int.isCancellableMode: Boolean get() = servedIsCancellableMode
internal val kotlinx.coroutines.Job.cancellationError: CancellationException get() = getCancellationException()
internal fun <T> Continuation<T>.resumeWithStackTrace(exception: Throwable) = servedResumeWithStackTrace(exception)
internal inline fun <T> withContinuationContext(continuation: Continuation<*>, countOrElement: Any?, block: () -> T): T =
    servedWithContinuationContext(continuation, countOrElement, block)

// A task's context (TimedTask.dispatcher), told when the task has run.
internal val TimedTask.timeSource: Refreshable get() = dispatcher
