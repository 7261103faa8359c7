@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlinx.coroutines.CompletedWithCancellation
import kotlin.coroutines.Continuation

/**
 * Turns a coroutine state into a [Result]: a [Failed] state becomes a failure with its cause,
 * any other state becomes a success holding that state.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> unwrapResult(result: Any?, continuation: Continuation<T>): Result<T> {
    // Any state other than Failed is cast to T unchecked, so a wrong type fails only where the
    // value is used.
    return if (result is Failed)
        // The stack frame is recovered only when the debug flag is on and the continuation is a
        // StackFrame.
        Result.failure(
            if (DebugFlags.stacktraceRecovery && continuation is StackFrame)
                recoverFromStackFrame(result.cause, continuation)
            else
                result.cause
        )
    else
        Result.success(result as T)
}

/**
 * Returns the value of a successful [Result], or wraps its exception into [Failed].
 */
internal fun <T> wrapIfFailure(result: Result<T>, caller: CancellableCont<*>): Any? = result.fold(
    { it },
    {
        // Cause recovery follows the same rule as in unwrapResult.
        Failed(
            if (DebugFlags.stacktraceRecovery && caller is StackFrame)
                recoverFromStackFrame(it, caller)
            else
                it
        )
    }
)

// Returns the successful value, paired with the cancellation handler when one is given;
// a failure is wrapped into [Failed].
internal fun <T> withCancellation(
    result: Result<T>,
    onCancellation: ((Throwable) -> Unit)? = null
): Any? =
    result.fold(
        { if (onCancellation == null) it else CompletedWithCancellation(it, onCancellation) },
        { Failed(it) }
    )
