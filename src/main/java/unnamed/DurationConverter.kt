package unnamed

/**
 * Converts duration from sourceUnit into targetUnit. The value comes first, then the unit it is
 * currently in.
 */
fun convertDuration(duration: Long, sourceUnit: TimeUnitSpec, targetUnit: TimeUnitSpec): Long =
    targetUnit.timeUnit.convert(duration, sourceUnit.timeUnit)
