/*
 * Wraps a Long; as an inline class it is mostly stored unboxed.
 */
package unnamed

inline class DurationMillis(private val value: Long) {
}
