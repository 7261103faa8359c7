package unnamed

/**
 * An object, which represents a function with known arity.
 */
interface ArityFunction<R> : Function<R> {
    /**
     * Returns arity of this arity function.
     */
    val arity: Int
}
