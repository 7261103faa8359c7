/*
 * Provides one default dispatcher object that refuses to be closed and builds an I/O dispatcher on
 * top of itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.internal.AVAILABLE_PROCESSORS
import kotlinx.coroutines.internal.systemProp

internal object DefaultDispatcher : SchedulerDispatcher() {

    /**
     * Parallelism comes from the kotlinx.coroutines.io.parallelism system property, else the
     * larger of 64 and the processor count, so 8 cores gives 64.
     */
    val ioDispatcher: CoroutineDispatcher = ParallelismLimitedDispatcher(
            this,
            systemProp(
                "kotlinx.coroutines.io.parallelism",
                64.coerceAtLeast(AVAILABLE_PROCESSORS)
            ), "Dispatchers.IO", 1
        )

    override fun close() {
        throw UnsupportedOperationException("Dispatchers.Default cannot be closed")
    }
    override fun toString(): String = "Dispatchers.Default"
}
