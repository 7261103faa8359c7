/*
 * Measures monotonic time as nanoseconds since this object was first initialised, unaffected by
 * wall-clock changes.
 */
package unnamed

internal object MonotonicTimeSource : TimeSource {
    private val startNanos = System.nanoTime()

    override fun now(): TimeSource.TimeSourceImpl.ValueTimeMark = TimeSource.TimeSourceImpl.ValueTimeMark(elapsedNanos())

    private fun elapsedNanos(): Long = System.nanoTime() - startNanos

    override fun toString(): String {
        return "TimeSource(System.nanoTime())"
    }
}
