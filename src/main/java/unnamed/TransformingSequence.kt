/*
 * Maps an iterable lazily: each next() pulls one source element and applies the transformer, so
 * work happens only during iteration.
 */
package unnamed

private class TransformingSequence<T, R>
constructor(private val sequence: TypedIterable<T>, private val transformer: (T) -> R) : TypedIterable<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
