/*
 * Defines an inclusive Int range with step 1 on top of the progression base, and exposes start and
 * endInclusive as first and last. Any range whose first is greater than its last is empty. All
 * empty ranges compare equal and hash to -1, whatever their bounds.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.ranges.ClosedRange as BoundedRange
import kotlin.ranges.IntProgression as IntProgressionBase

class IntRange(start: Int, endInclusive: Int) : IntProgressionBase(start, endInclusive, 1), BoundedRange<Int> {
    companion object {
        val empty: IntRange get() = EMPTY

        /**
         * 1..0 is empty because first exceeds last.
         */
        private val EMPTY: IntRange = IntRange(1, 0)
    }


    override val start: Int
        get() = first

    override val endInclusive: Int
        get() = last

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            return (isEmpty() && other.isEmpty()) ||
                    (first == other.first && last == other.last)
        }
        return false
    }

    override fun hashCode(): Int {
        return when {
            isEmpty() -> -1
            else -> 31 * first + last
        }
    }

    override fun isEmpty(): Boolean = first > last

    override operator fun contains(value: Int): Boolean = first <= value && value <= last

    override
    fun toString() = "${first}..${last}"
}
