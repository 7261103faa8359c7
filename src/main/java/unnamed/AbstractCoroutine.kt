/*
 * Base class for a coroutine that is both its own Job and its own Continuation. A result passed to
 * resumeWith moves the job state once, and the final state then goes to overridable success or
 * cancellation hooks. The coroutine's context is the parent context plus this job, so coroutines
 * started in this scope use it as their Job. Naming and uncaught completion errors are resolved
 * through that same context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "DEPRECATION_ERROR", "INAPPLICABLE_JVM_NAME")
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN as COMPLETING_WAITING
import kotlinx.coroutines.coroutineName
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.toState
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

public abstract class AbstractCoroutine<in T>(
    /**
     * The context of the parent coroutine.
     */
    parentContext: CoroutineContext,

    initParentJob: Boolean,
    active: Boolean
) : JobSupport(active), Continuation<T>, CoroutineScope {

    init {
        // Links this job as a child of the parent context's Job; this is skipped when
        // initParentJob is false.
        if (initParentJob) initParentJob(parentContext[Job])
    }

    /**
     * Adding this replaces any Job element taken from the parent, because context elements are
     * keyed, so children see this coroutine as their Job.
     */
    public final override val context: CoroutineContext = parentContext + this
    public override val coroutineContext: CoroutineContext get() = context

    override val isActive: Boolean get() = super.isActive

    @JvmName("nameString\$kotlinx_coroutines_core")
    public override fun nameString(): String {
        // With a CoroutineName such as io in the context, the result is the quoted name, a colon,
        // then the base name; with no name, the base name is returned as is.
        val coName = context.coroutineName ?: return super.nameString()
        return "\"$coName\":${super.nameString()}"
    }

    protected override fun cancellationExceptionMessage(): String = "${this::class.java.simpleName} was cancelled"

    @JvmName("handleOnCompletionException\$kotlinx_coroutines_core")
    protected final override fun handleOnCompletionException(exception: Throwable) {
        handleCoroutineException(context, exception)
    }

    protected open fun onSuccess(value: T) {}

    public final override fun resumeWith(result: Result<T>) {
        // makeCompletingOnce changes the state at most once. COMPLETING_WAITING means children are
        // still running, so handleResult is skipped here.
        val state = makeCompletingOnce(result.toState())
        if (state === COMPLETING_WAITING) return
        handleResult(state)
    }

    protected open fun handleResult(state: Any?) = afterCompletion(state)

    protected final override fun onCompletionInternal(state: Any?) {
        // An exceptional state goes to onCancelled. Any other state is the value given to
        // resumeWith, cast back to T without a check.
        if (state is CompletedExceptionally)
            onCancelled(state.cause, state.handled)
        else
            onSuccess(state as T)
    }

    protected open fun onCancelled(cause: Throwable, handled: Boolean) {}

    public fun <R> startCoroutine(
        start: CoroutineStart,
        receiver: R,
        block: suspend R.() -> T
    ) {
        // The start mode decides whether the block runs now, is dispatched, or stays lazy, and
        // this object is its completion continuation.
        start.invoke(block, receiver, this)
    }
}
