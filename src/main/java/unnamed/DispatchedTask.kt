/*
 * Runs the resumption of a dispatched continuation as a task. run takes the stored state and then
 * chooses one of three outcomes: resume with the value, resume with the stored exception, or
 * resume with the job's cancellation error. Failures of that machinery are reported through the
 * coroutine exception handler. Subclasses supply the delegate and takeState. They may also
 * override how state maps to an exception or a value, and how a result dropped by cancellation is
 * cleaned up.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.assert
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal abstract class DispatchedTask<in T>(
    @JvmField
    public var resumeMode: Int
) : TimedTask() {

    internal abstract val delegate: Continuation<T>

    internal open fun getExceptionOrNull(takenState: Any?): Throwable? =
        (takenState as? CompletedExceptionally)?.cause

    @Suppress("UNCHECKED_CAST")
    internal open fun <T> getSuccessfulResult(state: Any?): T =
        state as T

    internal open fun cancelCompletedResult(takenState: Any?, cause: Throwable): Unit {}
    internal abstract fun takeState(): Any?

    private fun handleFatalException(
        exception: Throwable?,
        finallyException: Throwable?
    ) {
        if (exception === null && finallyException === null) return
        // When both steps failed, the finally failure is attached as suppressed so the reported
        // cause keeps both.
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val reason = CoroutinesInternalError("Fatal exception in coroutines machinery for $this. " +
                    "Please read KDoc to 'handleFatalException' method and report this incident to maintainers", cause!!)
        CoroutineExceptionHelper.handleCoroutineException(delegate.context, reason)
    }

    public override fun run() {
        assert { resumeMode != -1 }
        val taskContext = this.timeSource
        var fatalException: Throwable? = null
        try {
            // The cast assumes a DispatchedContinuation delegate; any other type throws here and
            // is reported by handleFatalException.
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            withContinuationContext(continuation, delegate.countOrElement) {
                val context = continuation.context
                val state = takeState() // NOTE: Must take state in any case, even if cancelled
                val cause = getExceptionOrNull(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation, otherwise the original exception
                 * will be silently lost.
                 */
                val job = if (cause == null && resumeMode.isCancellableMode) {
                    context[Job]
                } else {
                    null
                }
                // An inactive job means cancellation: the taken state goes to
                // cancelCompletedResult first, then the continuation resumes with the job's
                // cancellation error.
                if (job != null && !job.isActive) {
                    val cause = job.cancellationError
                    cancelCompletedResult(state, cause)
                    continuation.resumeWithStackTrace(cause)
                } else {
                    if (cause != null) {
                        continuation.resumeWithException(cause)
                    } else {
                        continuation.resume(getSuccessfulResult(state))
                    }
                }
            }
        } catch (e: Throwable) { fatalException = e } finally {
            // The time source is refreshed even if resuming threw, and a failure here is captured
            // alongside the first one rather than replacing it.
            var finallyException = runCatching { taskContext.refresh() }.exceptionOrNull()
            handleFatalException(fatalException, finallyException)
        }
    }
}
