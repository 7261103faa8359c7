package unnamed

/**
 * T must be both a Throwable and this interface, so unwrap returns the concrete type.
 */
interface SelfThrowable<T> where T : Throwable, T : SelfThrowable<T> {
    /**
     * Returns a throwable of the implementing type.
     */
    fun unwrap(): T
}
