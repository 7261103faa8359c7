/*
 * Turns a suspend block into an iterator. The block becomes a coroutine whose receiver and
 * completion are both the same SequenceIterator, and that iterator is given the coroutine as its
 * next step. asIterable creates a new iterator on every iterator() call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

fun <T> iteratorOf(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
    val iterator = SequenceIterator<T>()
    val coroutine = block.createCoroutineUnintercepted(iterator, iterator)
    iterator.setNextStep(coroutine)
    return iterator
}

@kotlin.internal.LowPriorityInOverloadResolution
inline fun <T> asIterable(noinline block: suspend SequenceScope<T>.() -> Unit): TypedIterable<T> = object : TypedIterable<T> {
    override fun iterator(): Iterator<T> = iteratorOf(block)
}
