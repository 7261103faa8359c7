/*
 * Reports whether a session is active by asking SessionManager. The explicit this receiver keeps
 * the call from resolving to this same top-level function.
 */
package unnamed

fun isSessionActive(): Boolean {
    with(SessionManager) {
        return this.isSessionActive()
    }
}
