/*
 * A base for coroutine context elements that hold one fixed key, forwarding fold, get, minusKey
 * and plus to the standard CoroutineContext.Element defaults.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Boilerplate for [CoroutineContext.Element] implementations.
 */
public abstract class AbstractContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        super.fold(initial, operation)

    /**
     * Yields this element as E only when the given key equals its own key, otherwise null.
     */
    public override operator fun <E: CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        super.get(key)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = super.minusKey(key)

    override fun plus(context: CoroutineContext): CoroutineContext = super.plus(context)
}
