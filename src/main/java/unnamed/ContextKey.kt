package unnamed

import kotlin.coroutines.CoroutineContext

abstract class ContextKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    private val safeCast: (CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {

    /**
     * Chained keys collapse to the first non-ContextKey base, so every derived key shares one
     * root.
     */
    val rootKey: CoroutineContext.Key<*> =
        if (baseKey is ContextKey<*, *>) baseKey.rootKey else baseKey

    /**
     * Checks whether [specific] is this key itself or the root key it was derived from.
     */
    fun isSubKeyOf(specific: CoroutineContext.Key<*>): Boolean = specific === this || rootKey === specific

    /**
     * Returns null when safeCast rejects the element.
     */
    fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)
}
