/*
 * Runs as a scoped coroutine that hands its final state back to a caller's continuation.
 * handleResult resumes that continuation directly with the unwrapped result, while afterCompletion
 * resumes it through its intercepted form.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame as StackFrame
import unnamed.resumeCancellableWith as dispatchResume

open class ResumeCoroutine<T>(
    context: CoroutineContext,
    continuation: Continuation<T>
) : AbstractCoroutine<T>(context, true, true), StackFrame {
    @JvmField
    val continuation: Continuation<T>

    final override val isScopedCoroutine: Boolean get() = true

    override fun handleResult(state: Any?) {
        continuation.resumeWith(unwrapResult(state, continuation))
    }

    /**
     * Links coroutine stack traces to the caller when the wrapped continuation is a stack frame;
     * this coroutine adds no stack element of its own.
     */
    final override val callerFrame: StackFrame?
        get() = when (continuation) {
            is StackFrame -> continuation
            else -> null
        }
    final override fun getStackTraceElement(): StackTraceElement?
        = null

    init {
        this.continuation = continuation
    }

    // Resumes the continuation through its dispatcher
    override fun afterCompletion(state: Any?) {
        continuation.intercepted().dispatchResume(unwrapResult(state, continuation))
    }
}
