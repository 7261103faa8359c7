/*
 * These helpers look up the CancellableJob in a coroutine context to cancel it, or to throw its
 * cancellation error once it is inactive; a context without one is left alone.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

public fun Job(parent: CancellableJob? = null): KoinComponentMarker = LinkedListHead(parent)

public fun CoroutineContext.cancelJob(cause: CancellationException? = null) {
    this[CancellableJob]?.let { it.cancelWith(cause) }
}

public fun CoroutineContext.ensureActive() {
    this[CancellableJob]?.ensureActive()
}

public fun CancellableJob.ensureActive() {
    if (!isActive) throw cancellationError
}
