/*
 * Provides acceptResult, a callback that takes a Unit value and does nothing with it.
 */
package id.co.sellara.mitsubishimotors.features.home

object IgnoreResultAction {
    fun acceptResult(it: Unit) {}
}
