package unnamed

internal object ChannelSupport {
    /**
     * Fixed symbols, compared by identity instead of holding real values.
     */
    @JvmField val removedTask = Tag("REMOVED_TASK")

    @JvmField val closedEmpty = Tag("CLOSED_EMPTY")

    /**
     * Largest millisecond value that converts to nanoseconds without overflow.
     */
    private const val MAX_MILLIS = Long.MAX_VALUE / 1_000_000

    /**
     * Converts a timeout in milliseconds to nanoseconds. Non-positive values give 0,
     * values of [MAX_MILLIS] or more give [Long.MAX_VALUE].
     */
    internal fun Long.toNanos(): Long = when {
        this <= 0L -> 0L
        this >= MAX_MILLIS -> Long.MAX_VALUE
        else -> this * 1_000_000
    }
}
