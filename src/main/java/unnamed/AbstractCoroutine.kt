package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Base for a coroutine that is both its own Job and the Continuation that completes it.
 */
public abstract class AbstractCoroutine<in T>(
    /**
     * The context of the parent coroutine.
     */
    parentContext: CoroutineContext,

    initParentJob: Boolean,
    active: Boolean
) : JobSupport(active), Continuation<T>, CoroutineScope {

    init {
        // Uses parentContext, not context, because context holds this job and would find itself.
        if (initParentJob) initParentJob(parentContext[Job])
    }

    /**
     * Adding this replaces the parent's Job element, so children see this coroutine as their Job.
     */
    public final override val context: CoroutineContext = parentContext + this
    public override val coroutineContext: CoroutineContext get() = context

    override val isActive: Boolean get() = super.isActive

    public override fun nameString(): String {
        // With name "io" this gives "\"io\":" followed by the base name.
        val coName = context.coroutineName ?: return super.nameString()
        return "\"$coName\":${super.nameString()}"
    }

    protected override fun cancellationExceptionMessage(): String = "${this::class.java.simpleName} was cancelled"

    protected final override fun handleException(exception: Throwable) {
        context.handleCoroutineException(exception)
    }

    protected open fun onSuccess(value: T) {}

    public final override fun resumeWith(result: Result<T>) {
        val state = makeCompletingOnce(result.toState())
        // COMPLETING_WAITING means children are still running; the result is handled once they
        // finish.
        if (state === COMPLETING_WAITING) return
        handleResult(state)
    }

    protected open fun handleResult(state: Any?) = afterResume(state)

    protected final override fun onCompletionInternal(state: Any?) {
        // Any state that is not exceptional is the T value itself, so the cast is unchecked.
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
        // start decides whether the block runs now, later, or only when started.
        start.invoke(block, receiver, this)
    }
}
