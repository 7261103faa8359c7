package unnamed

/**
 * Returns a *read-only* set containing only the specified object.
 *
 */
public fun <T> singleton(element: T): Set<T> = java.util.Collections.singleton(element)
