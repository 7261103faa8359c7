/*
 * Int and Long range helpers marked with the compiler-internal low-priority annotation, reachable
 * only through the file's suppressions, so any function with the same signature wins overload
 * resolution. The coerce functions clamp a value to a bound. downTo, until and step build
 * progressions through IntProgression.fromClosedRange.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.ranges.IntRange

@kotlin.internal.LowPriorityInOverloadResolution
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // For example, 7.coerceIn(0, 5) returns 5 and 7.coerceIn(5, 0) throws.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}
@kotlin.internal.LowPriorityInOverloadResolution
public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

@kotlin.internal.LowPriorityInOverloadResolution
public infix fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // The direction is kept: (10 downTo 1) step 3 gives a step of -3 and yields 10, 7, 4, 1.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}
@kotlin.internal.LowPriorityInOverloadResolution
public infix fun Int.until(to: Int): IntRange {
    // to - 1 would overflow at Int.MIN_VALUE, so the empty range is returned instead.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    // When to is at or below this value, the range is empty: 5 until 0 gives 5..-1.
    return this..(to - 1)
}
@kotlin.internal.LowPriorityInOverloadResolution
public fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

@kotlin.internal.LowPriorityInOverloadResolution
public fun Long.coerceAtLeast(minimumValue: Long): Long {
    return if (this < minimumValue) minimumValue else this
}

@kotlin.internal.LowPriorityInOverloadResolution
public fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}

@kotlin.internal.LowPriorityInOverloadResolution
public fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}
