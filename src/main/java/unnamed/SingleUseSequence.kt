/*
 * Wraps an iterable so that exactly one iterator can be taken. An atomic swap to null makes this
 * hold across threads, and any later call throws.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference

class SingleUseSequence<T>(sequence: TypedIterable<T>) : TypedIterable<T> {

    private val sequenceRef = AtomicReference<TypedIterable<T>?>(sequence)

    override fun iterator(): Iterator<T> {
        return sequenceRef
            .getAndSet(null)
            ?.iterator()
            ?: throw IllegalStateException("This sequence can be consumed only once.")
    }

}
