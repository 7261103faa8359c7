package unnamed

/**
 * Converts this value to a [Pair2] holding the current object and [that], in that order.
 */
public infix fun <A, B> A.dataof(that: B): Pair2<A, B> = Pair2(this, that)
