/*
 * Builds Duration raw values from a long shifted left one bit plus a unit flag; for example, 5
 * nanoseconds becomes raw 11.
 */
package unnamed

internal fun encodeToRawLongRepresentation(value: Long, unitDiscriminator: Int): Duration =
    DurationCore.fromRaw((value shl 1) + unitDiscriminator)

internal fun fromLongNanoseconds(nanoseconds: Long): Duration =
    DurationCore.fromRaw((nanoseconds shl 1) + 1L)

internal fun millisToNanos(millis: Long): Long =
    millis * 1_000_000
