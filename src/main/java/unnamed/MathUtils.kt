/*
 * Computes the last value a stepped integer progression actually reaches, so 1..10 step 4 ends at
 * 9 rather than 10. The Int and Long versions mirror each other and rely on a modulo that never
 * returns a negative result.
 */
package unnamed

/** Returns (a - b) modulo c as a non-negative value; c must be positive. */
private fun differenceModulo(a: Int, b: Int, c: Int) = mod(mod(a, c) - mod(b, c), c)
private fun differenceModuloL(a: Long, b: Long, c: Long) = modl(modl(a, c) - modl(b, c), c)

/**
 * Moves a negative remainder up by b; for example, mod(-3, 5) gives 2.
 */
private fun mod(a: Int, b: Int): Int = (a % b).let { if (it < 0) it + b else it }
private fun modl(a: Long, b: Long): Long = (a % b).let { if (it < 0L) it + b else it }

/*
 * Finds the last element in the progression.
 */
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int =
        when {
            // Trace with start 1, end 10, step 4: mod(10, 4) is 2 and mod(1, 4) is 1, so the
            // difference is 1 and the result is 9.
            step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
            // Trace with start 10, end 1, step -4: differenceModulo(10, 1, 4) is 1, giving 2, the
            // last of 10, 6, 2.
            step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
            else -> throw IllegalArgumentException("Step is zero.")
        }

internal fun getProgressionLastElementL(start: Long, end: Long, step: Long): Long =
        when {
            step > 0 -> if (start >= end) end else end - differenceModuloL(end, start, step)
            step < 0 -> if (start <= end) end else end + differenceModuloL(start, end, -step)
            else -> throw IllegalArgumentException("Step is zero.")
        }
