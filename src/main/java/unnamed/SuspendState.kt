/*
 * Declares three states in a fixed order, so their ordinals are 0, 1 and 2.
 */
package unnamed

internal enum class SuspendState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
