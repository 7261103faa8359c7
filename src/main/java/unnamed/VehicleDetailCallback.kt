/*
 * Callback that, for non-null detail, first stores it on vehicleDetailMutable. It then launches a
 * coroutine on the view model that sets userVehicleId and requests the history by VIN. Finally it
 * refreshes the view model; null data does nothing.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel
import kotlinx.coroutines.launch

class VehicleDetailCallback(
    private val viewModel: VehicleViewModel,
    private val userVehicleId: Int
) : Function1<VehicleDetailModel.Data?, Unit> {
    override fun invoke(p1: VehicleDetailModel.Data?) {
        onVehicleDetailLoaded(p1)
    }

    fun onVehicleDetailLoaded(data: VehicleDetailModel.Data?) {
        data?.let {
            viewModel.vehicleDetailMutable.setValue(it)
            viewModel.launch {
                viewModel.setUserVehicleId(userVehicleId)
                // A missing VIN is passed as an empty string.
                viewModel.invokeVehicleHistory(it.vin ?: "")
            }
            // This runs without waiting for the launched work.
            viewModel.refreshViewModel()
        }
    }
}
