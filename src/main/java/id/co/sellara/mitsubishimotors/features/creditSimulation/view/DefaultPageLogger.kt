/*
 * Adds exactly the same current_page pair as CurrentPageLogger, changing the list it is given.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

object DefaultPageLogger : (MutableList<Pair<String, Any>>) -> Unit {
    override fun invoke(logEvent: MutableList<Pair<String, Any>>) {
        logEvent.add(("current_page" to "Credit Simulation"))
    }
}
