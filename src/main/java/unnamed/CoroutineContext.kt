package unnamed

/**
 * Persistent context for the coroutine. It is an indexed set of [Element] instances.
 * An indexed set is a mix between a set and a map.
 * Every element in this set has a unique [Key].
 */
public interface CoroutineContext {
    //region OPERATIONS

    public fun <R> fold(initial: R, operation: (R, Element) -> R): R

    public operator fun <E : Element> get(key: Key<E>): E?

    public fun minusKey(key: Key<*>): CoroutineContext

    /**
     * Elements of context replace elements of this context with the same key, and adding NoContext
     * returns this unchanged.
     */
    public infix operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === NoContext) this else context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            // If the key was the only element, the new element stands alone with no combined
            // wrapper.
            if (removed === NoContext) element else {
                // keep the interceptor last so it is found quickly
                val interceptor = removed[ContinuationInterceptor]
                if (interceptor == null) CombinedContext(removed, element) else {
                    val left = removed.minusKey(ContinuationInterceptor)
                    // When the interceptor was the only remaining element, pair it directly to
                    // avoid an empty left side.
                    if (left === NoContext) CombinedContext(element, interceptor) else
                        CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }

    public interface Element : CoroutineContext {
        public val key: Key<*>

        @Suppress("UNCHECKED_CAST")
        public override operator fun <E : Element> get(key: Key<E>): E? =
            if (this.key == key) this as E else null

        public override fun minusKey(key: Key<*>): CoroutineContext =
            if (this.key == key) NoContext else this

        public override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)
    }

    public interface Key<E : Element>
}
