/*
 * Pairs an immutable integer count with an immutable enabled flag.
 */
package unnamed

internal class CountFlag(val count: Int, val enabled: Boolean)
