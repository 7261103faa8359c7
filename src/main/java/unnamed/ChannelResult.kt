package unnamed

/**
 * Result of a channel operation: a successful value, a failure, or a closed channel
 * together with its close cause.
 */
public inline class ChannelResult<out T>
/**
 * holder is the value itself, the shared Failed instance, or a Closed wrapper.
 */
@PublishedApi
internal constructor(@PublishedApi internal val holder: Any?) {

    /**
     * Representation of channel failure.
     */
    internal open class Failed {
        override fun toString(): String = "Failed"
    }

    /**
     * Representation of channel closure.
     */
    internal class Closed(@JvmField val cause: Throwable?) : Failed() {
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        /**
         * A null cause hashes to 0, which stays consistent with equals.
         */
        override fun hashCode(): Int = cause.hashCode()
        override fun toString(): String = "Closed($cause)"
    }

    public companion object {
        /**
         * Every failed() result holds this one shared instance.
         */
        private val failed = Failed()

        fun <E> success(value: E): ChannelResult<E> = ChannelResult(value)

        fun <E> failed(): ChannelResult<E> = ChannelResult(failed)

        fun <E> closed(cause: Throwable?): ChannelResult<E> = ChannelResult(Closed(cause))
    }
}
