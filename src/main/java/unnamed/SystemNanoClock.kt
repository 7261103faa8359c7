/*
 * Reads time from System.nanoTime, a monotonic clock for measuring intervals, not wall time.
 */
package unnamed

object SystemNanoClock : NanoClock() {
    override fun nanoTime(): Long = System.nanoTime()
}
