package unnamed

/**
 * Declaring iterator() as an operator lets instances be used in for loops.
 */
interface TypedIterable<T> { public operator fun iterator(): Iterator<T> }
