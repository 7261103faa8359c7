/*
 * Low-priority String.toIntOrNull and String.toLongOrNull overloads parse an optional sign and
 * digits in a given radix. They return null rather than throw on empty input, a bare sign, an
 * invalid digit or overflow. Both accumulate the value as a negative number and check bounds
 * before each multiply and subtract, and the no-radix forms use radix 10.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

@kotlin.internal.LowPriorityInOverloadResolution
fun String.toIntOrNull(): Int? = toIntOrNull(10)

@kotlin.internal.LowPriorityInOverloadResolution
fun String.toIntOrNull(radix: Int): Int? {
    checkRadix(radix)

    val length = length
    if (length == 0) return null

    var isNegative = false
    // The most negative allowed accumulator: -Int.MAX_VALUE without a minus sign, Int.MIN_VALUE
    // with one, so "-2147483648" parses but "2147483648" gives null.
    var limit: Int = -2147483647

    val start = when (this[0]) {
        '+' -> 1
        '-' -> {
            isNegative = true
            limit = Int.MIN_VALUE
            1
        }
        else -> 0
    }

    if (length == start) return null

    val limitForMaxRadix = -59652323

    var limitBeforeMul = limitForMaxRadix
    var result = 0

    // Digits are accumulated as a negative number so that the minimum value fits
    for (i in start until length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null

        // Until result drops below the starting threshold no multiply check is needed. The first
        // time it does, the threshold is narrowed once to limit / radix, and being below either
        // that bound or the narrowed one means overflow.
        if (result < limitBeforeMul) {
            if (limitBeforeMul == limitForMaxRadix) {
                limitBeforeMul = limit / radix
                if (result < limitBeforeMul) {
                    return null
                }
            } else {
                return null
            }
        }

        val nextResult = result * radix
        // Written as nextResult < limit + digit so the check cannot overflow itself. For
        // "2147483648": nextResult is -2147483640, limit + 8 is -2147483639, so null.
        if (nextResult < limit + digit) {
            return null
        }
        result = nextResult - digit
    }

    // Negation is safe here: without a minus sign, result never goes below -Int.MAX_VALUE.
    return if (isNegative) result else -result
}

@kotlin.internal.LowPriorityInOverloadResolution
internal fun String.toLongOrNull(): Long? = toLongOrNull(10)

@kotlin.internal.LowPriorityInOverloadResolution
internal fun String.toLongOrNull(radix: Int): Long? {
    checkRadix(radix)

    val length = length
    if (length == 0) return null

    var isNegative = false
    var limit: Long = -9223372036854775807L

    val start = when (this[0]) {
        '+' -> 1
        '-' -> {
            isNegative = true
            limit = Long.MIN_VALUE
            1
        }
        else -> 0
    }

    if (length == start) return null

    val limitForMaxRadix: Long = -256204778801521550L

    var limitBeforeMul = limitForMaxRadix
    var result = 0L

    // Digits are accumulated as a negative number so that the minimum value fits
    for (i in start until length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null

        if (result < limitBeforeMul) {
            if (limitBeforeMul == limitForMaxRadix) {
                limitBeforeMul = limit / radix
                if (result < limitBeforeMul) {
                    return null
                }
            } else {
                return null
            }
        }

        val nextResult = result * radix
        if (nextResult < limit + digit) {
            return null
        }
        result = nextResult - digit
    }

    return if (isNegative) result else -result
}
