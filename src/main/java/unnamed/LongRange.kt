/*
 * A closed Long range with step 1 built on LongProgression, whose first and last serve as start
 * and end; it is empty whenever first exceeds last.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

public class LongRange(startValue: Long, endValue: Long) : LongProgression(startValue, endValue, 1L), ClosedRange<Long> {
    override val start: Long get() = first

    override val endInclusive: Long get() = last

    override fun contains(value: Long): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges are equal whatever their bounds, so 5..1 equals EMPTY.
     */
    override fun equals(other: Any?): Boolean =
        other is LongRange && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)

    /**
     * Empty ranges share the hash -1 to agree with equals; each other bound is folded to 32 bits
     * by xor with its upper half.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Long. */
        public val EMPTY: LongRange = LongRange(1, 0)
    }
}
