/*
 * Owner-manual failure callback: posts false to popupLoadingMutable, then posts the string
 * argument to scope wrapped in ResultEvent.ErrorResource.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual

class OwnerManualErrorHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function2<String, ApiResult2<List<OwnerManual.Data>>, Unit> {
    override fun invoke(value1: String, value2: ApiResult2<List<OwnerManual.Data>>) {
        vehicleViewModel.popupLoadingMutable.postValue(false)
        vehicleViewModel.scope.postValue(ResultEvent.ErrorResource(value1))
    }
}
