/*
 * Closed set of six singleton states, so when expressions over them can be exhaustive.
 */
package unnamed

sealed class NavState {
    object Initial : NavState()
    object Loading : NavState()
    object Success : NavState()
    object Error : NavState()
    object Idle : NavState()
    object Empty : NavState()
}
