/*
 * Sets vehiclesMutable to a non-null list through value. A null list changes nothing.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel

class VehicleListUpdateHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function1<List<VehicleModel.Data>?, Unit> {
    override fun invoke(value1: List<VehicleModel.Data>?) {
        value1?.let { vehicleViewModel.vehiclesMutable.value = it }
    }
}
