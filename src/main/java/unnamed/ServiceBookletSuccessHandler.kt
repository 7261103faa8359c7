/*
 * Service-booklet success callback: a non-null list is posted as ServiceBookletState.Success, and
 * a null list leaves the current state as it is.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.ServiceBooklet

class ServiceBookletSuccessHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function1<List<ServiceBooklet>?, Unit> {
    override fun invoke(value1: List<ServiceBooklet>?) {
        value1?.let { vehicleViewModel.serviceBookletStateMutable.postValue(VehicleViewModel.ServiceBookletState.Success(value1)) }
    }
}
