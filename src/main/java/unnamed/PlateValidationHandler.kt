/*
 * Callback that, whatever arguments it receives, launches a coroutine on the view model to update
 * the captured vehicle model with the captured plate.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclepostModel
import kotlinx.coroutines.launch

class PlateValidationHandler(
    private val vehicleViewModel: VehicleViewModel,
    private val vehicleModel: VehiclepostModel,
    private val plate: String?
) : Function2<Any?, String?, Unit> {
    override fun invoke(value1: Any?, value2: String?) {
        vehicleViewModel.launch {
            vehicleViewModel.updateVehicle(vehicleModel, plate)
        }
    }
}
