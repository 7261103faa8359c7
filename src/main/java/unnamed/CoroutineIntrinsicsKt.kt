/*
 * Turns a Function2 taking a receiver value and a continuation into a not-yet-started
 * Continuation<Unit> whose first resume runs it with o, and gets a continuation's intercepted
 * form. createCoroutineUnintercepted picks the continuation type from the receiver and the
 * completion's context. The file-level Suppress lets it reach internal coroutine classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

fun <R, T> Function2<R, Continuation<T>, Any?>.createCoroutineUnintercepted(
    o: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // The debug probe may return a wrapper, so every branch below completes through
    // probedCompletion instead of completion.
    val probedCompletion = probeCoroutineCreated(completion)
    val continuation: Continuation<Unit>
    // A receiver that is already a BaseContinuationImpl builds its own fresh continuation bound to
    // o through create.
    if (this is BaseContinuationImpl) {
        continuation = create(o, probedCompletion)
    } else {
        val context = probedCompletion.context
        // An empty context uses RestrictedContinuationImpl; any other context is passed on to
        // ContinuationImpl.
        continuation = if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probedCompletion as Continuation<Any?>) {
                // 0: not started, 1: started, 2: completed
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? {
                    return when (label) {
                        // On the first resume, label becomes 1 before the call, so if invoke
                        // suspends, the next resume goes to branch 1.
                        0 -> {
                            label = 1
                            throwOnFailure(result)
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<Any?>, Any?>).invoke(o, this)
                        }
                        1 -> {
                            label = 2
                            throwOnFailure(result)
                            // Returns the resumed value as the final result; any further resume
                            // reaches the error branch.
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
                }
            }
        else
            object : ContinuationImpl(probedCompletion as Continuation<Any?>, context) {
                // 0: not started, 1: started, 2: completed
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? {
                    return when (label) {
                        0 -> {
                            label = 1
                            throwOnFailure(result)
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<Any?>, Any?>).invoke(o, this)
                        }
                        1 -> {
                            label = 2
                            throwOnFailure(result)
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
                }
            }
    }
    return continuation
}

fun <T> Continuation<T>.intercepted(): Continuation<T> {
    val continuationImpl: ContinuationImpl?; if (this is ContinuationImpl) { continuationImpl = this } else { continuationImpl = null }
    // Falls back to this when it is not a ContinuationImpl or when its intercepted() returns null.
    return (continuationImpl?.intercepted() as Continuation<T>?) ?: this
}
