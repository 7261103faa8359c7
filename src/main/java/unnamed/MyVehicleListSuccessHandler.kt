/*
 * Receives a vehicle list, sets the loading flag from its contents and stores any non-null list.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel

class MyVehicleListSuccessHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function1<List<VehicleModel.Data>?, Unit> {
    override fun invoke(value1: List<VehicleModel.Data>?) {
        // Null or empty gives true, so loading stays on. A list of two vehicles gives false.
        vehicleViewModel.loadingMutable.value = value1.isNullOrEmpty()
        value1?.let { vehicleViewModel.vehiclesMutable.value = it }
    }
}
