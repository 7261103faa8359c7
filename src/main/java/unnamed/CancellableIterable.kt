package unnamed

import java.util.concurrent.CancellationException

public interface CancellableIterable<E> {
    /**
     * Returns an iterator over the elements of this object.
     */
    public operator fun iterator(): AsyncIterator<E>

    /**
     * cause defaults to null, so callers may cancel without an exception.
     */
    public fun cancel(cause: CancellationException? = null)
}
