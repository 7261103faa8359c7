package unnamed

/**
 * Wraps a single private Long and exposes no members.
 */
inline class TimeValue2(private val value: Long) {
}
