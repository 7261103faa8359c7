/*
 * Adds a current_page pair that marks the trade-in view of the Credit Simulation page.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

object TradeInPageLogger : (MutableList<Pair<String, Any>>) -> Unit {
    override fun invoke(logEvent: MutableList<Pair<String, Any>>) {
        logEvent.add(("current_page" to "Credit Simulation (Trade In)"))
    }
}
