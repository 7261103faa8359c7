package unnamed

/**
 * A [Holder] that supplies a single value.
 *
 * @param T The type of value held.
 * @param value The value to provide.
 */
class ValueHolder2<T>(private val value: T) : Holder {
    /**
     * Returns the same constructor value on every call; it is never recomputed.
     */
    override fun get(): T {
        return value
    }
}
