/*
 * Provides doNothing, a function with an empty body.
 */
package id.co.sellara.mitsubishimotors.features.home

object NoOpAction {
    fun doNothing() {}
}
