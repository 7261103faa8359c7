package unnamed

/**
 * Creates an instance of [Iterator] for the given instance of [Array].
 */
internal fun <T> iteratorOf(array: Array<out T>): Iterator<T> {
    // Declaring Array<out T> lets arrays of a subtype yield Iterator<T>.
    return ArrayIterator(array)
}
