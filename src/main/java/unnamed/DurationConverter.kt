/*
 * Converts a duration count between units through TimeUnit.convert, which truncates fractions and
 * clamps overflow to Long limits.
 */
package unnamed

import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toTimeUnit

@OptIn(ExperimentalTime::class)
fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())
