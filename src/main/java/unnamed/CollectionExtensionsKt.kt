/*
 * Adds the elements of an Iterable or array to a mutable collection and reports whether the
 * collection changed.
 */
package unnamed

public fun <T> MutableCollection<in T>.addAllFrom(elements: Iterable<T>): Boolean {
    return if (elements is Collection<T>) {
        addAll(elements)
    } else {
        // This becomes true if any single add changes the collection.
        var result = false
        for (item in elements) if (add(item)) result = true
        result
    }
}

public fun <T> MutableCollection<in T>.addAllFromArray(elements: Array<T>): Boolean {
    return addAll(elements.asList())
}
