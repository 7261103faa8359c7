/*
 * Declares a covariant element source that for loops can iterate via iterator.
 */
package unnamed

interface TypedIterable<out T> { public operator fun iterator(): Iterator<T> }
