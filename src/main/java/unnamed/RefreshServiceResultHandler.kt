/*
 * After a refresh result, reloads the vehicle detail for vehicleId and refreshes the view model,
 * but only when the result is true.
 */
package unnamed

import kotlinx.coroutines.launch

class RefreshServiceResultHandler(private val viewModel: VehicleViewModel, private val vehicleId: Int) : (Boolean?) -> Unit {

    override fun invoke(refresh: Boolean?) {
        viewModel.handleRefreshResult(refresh)
    }

    private fun VehicleViewModel.handleRefreshResult(refresh: Boolean?) {
        // A null result skips the launch; false still launches a coroutine that does nothing.
        if (refresh != null) {
            launch {
                if (refresh) {
                    fetchDetailVehicle(vehicleId)
                    refreshViewModel()
                }
            }
        }
    }

}
