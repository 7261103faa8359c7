/*
 * Starts or resumes coroutines through their dispatcher using the cancellable resume path.
 * runSafely wraps each start: any throwable is first delivered as a failure to the given
 * completion and is then rethrown to the caller.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Intercepts this continuation and resumes it with Unit; a failure thrown while resuming goes to
 * fatalCompletion.
 */
public fun Continuation<Unit>.resumeCancellable(fatalCompletion: Continuation<*>) =
    runSafely(fatalCompletion) {
        intercepted().resumeCancellableWith(Result.success(Unit))
    }

public fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    runSafely(completion) {
        // Creates the coroutine without interception, then intercepts it so it runs on the
        // completion's dispatcher; onCancellation is passed to the resume.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    }

private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        resumeWithFailureAndThrow(completion, e)
    }
}

// Hands the failure to the completion and still propagates it to the caller.
private fun resumeWithFailureAndThrow(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    throw e
}
