/*
 * Asks the view model to filter accessories using the activity's currently selected accessories.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

suspend fun CreditSimulationActivity.loadListCoroutine() {
    obtainViewModel().filterSelectedAccessories(getSelectedAccessories())
}
