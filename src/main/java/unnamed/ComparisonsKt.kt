/*
 * Null-aware ordering helpers. compareValues puts null before every non-null value, so
 * compareValues(null, 3) is -1 and compareValues(3, null) is 1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

@kotlin.internal.LowPriorityInOverloadResolution
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    return (a as Comparable<Any>).compareTo(b)
}

@kotlin.internal.LowPriorityInOverloadResolution
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> =
    NaturalOrderComparator as Comparator<T>
