/*
 * Functional interface, so a lambda can act as an Event receiver.
 */
package unnamed

internal fun interface EventCallback {
    fun onEvent(event: Event)
}
