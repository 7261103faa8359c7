/*
 * Service-booklet failure callback: posts ServiceBookletState.Error carrying the string argument
 * to serviceBookletStateMutable, so observers switch to the error state.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.ServiceBooklet

class ServiceBookletErrorHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function2<String, ApiResult2<List<ServiceBooklet>>, Unit> {
    override fun invoke(value1: String, value2: ApiResult2<List<ServiceBooklet>>) {
        vehicleViewModel.serviceBookletStateMutable.postValue(VehicleViewModel.ServiceBookletState.Error(value1))
    }
}
