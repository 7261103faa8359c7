/*
 * For the car at the given list position, asks the view model for its variants, clears the
 * selected accessories, then asks for its accessories.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

suspend fun CreditSimulationActivity.carSelectionCoroutine(position: Int) {
    obtainViewModel().getVariance(adapterCar.getItem(position).toString())
    // The old car's selected accessories are cleared before the new car's accessories are loaded.
    rvASelectedAdapter.submitList(listOf())
    obtainViewModel().getAccessories(adapterCar.getItem(position).toString())
}
