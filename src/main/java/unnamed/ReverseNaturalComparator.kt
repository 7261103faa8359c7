/*
 * Orders comparables descending by swapping the arguments; reversing it yields
 * NaturalOrderComparator.
 */
package unnamed

internal object ReverseNaturalComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any?>> = NaturalOrderComparator as Comparator<Comparable<Any?>>
}
