@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

/**
 * Every caller gets the shared EmptySet instance.
 */
@kotlin.internal.LowPriorityInOverloadResolution
public fun <T> emptySet(): Set<T> = EmptySet

/**
 * Returns an empty set if this set is empty, a singleton set with its element
 * if it has only one element, and otherwise this set unchanged.
 */
public fun <T> Set<T>.simplifySet(): Set<T> =
    when (size) {
        0 -> emptySet()
        // A one-element set is replaced by a new single-element set holding that element.
        1 -> setOf(iterator().next())
        else -> this
    }

/**
 * Creates a new read-only [Set] with the specified elements.
 */
fun <T> setOfElements(vararg elements: T): Set<T> = if (elements.isNotEmpty()) elements.toSet() else emptySet()
