/*
 * Posts ResultEvent.Success with the string argument to scope. When salesListOf is empty, it then
 * starts an owner deletion for the captured request.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehiclePdiPktModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import kotlinx.coroutines.launch

class PdiPacketHandler(
    private val vehicleViewModel: VehicleViewModel,
    private val deleteRequest: DeleteVehicleRevamp
) : Function2<VehiclePdiPktModel.Data?, String?, Unit> {
    override fun invoke(value1: VehiclePdiPktModel.Data?, value2: String?) {
        // Assigned synchronously through value, unlike the postValue calls elsewhere.
        vehicleViewModel.scope.value = ResultEvent.Success(value2)
        vehicleViewModel.salesListOf.let {
            if (it.isEmpty()) {
                // Runs in a new coroutine, so invoke returns before the deletion finishes.
                vehicleViewModel.launch { vehicleViewModel.setOwnerDelete(deleteRequest) }
            }
        }
    }
}
