/*
 * A logging step that adds a current_page pair naming the Credit Simulation page to the given
 * list.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

object CurrentPageLogger : (MutableList<Pair<String, Any>>) -> Unit {
    override fun invoke(logEvent: MutableList<Pair<String, Any>>) {
        logEvent.add(("current_page" to "Credit Simulation"))
    }
}
