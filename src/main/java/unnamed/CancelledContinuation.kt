/*
 * Represents a cancelled continuation as an exceptional completion, using a default
 * CancellationException that names the continuation when no cause is given. An atomic flag lets
 * exactly one caller claim the resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.concurrent.CancellationException
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CompletedExceptionally as bq
import kotlin.coroutines.Continuation as ht

@Suppress("PrivatePropertyName")
internal class CancelledContinuation(
    continuation: ht<*>,
    cause: Throwable?,
    handled: Boolean
) : bq(
    cause ?: CancellationException("Continuation $continuation was cancelled normally"),
    handled
) {
    private val _resumed = atomic(0)

    /**
     * compareAndSet from 0 to 1 lets only the first caller get true. Every later call returns
     * false.
     */
    fun makeResumed(): Boolean = _resumed.compareAndSet(0, 1)
}
