/*
 * Callback that stores a non-null history list on vehicleHistoryMutable and then refreshes the
 * view model.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel

class VehicleHistoryCallback(
    private val viewModel: VehicleViewModel
) : Function1<List<VehicleHistoryModel.Data>?, Unit> {
    override fun invoke(p1: List<VehicleHistoryModel.Data>?) {
        onHistoryLoaded(p1)
    }

    fun onHistoryLoaded(list: List<VehicleHistoryModel.Data>?) {
        list?.let { viewModel.vehicleHistoryMutable.setValue(it) }
        // The refresh runs even when the list is null and the stored value is left unchanged.
        viewModel.refreshViewModel()
    }
}
