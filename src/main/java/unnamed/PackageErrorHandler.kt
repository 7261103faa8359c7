/*
 * Package-request failure callback. Both branches refresh the view model and post false to
 * emailSendingMutable, and differ only in the event posted to scope.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclePackageModel

class PackageErrorHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function2<String, ApiResult2<VehiclePackageModel.Data>, Unit> {
    override fun invoke(value1: String, value2: ApiResult2<VehiclePackageModel.Data>) {
        // A token-expired result posts ResultEvent.Failure. Any other result posts
        // ResultEvent.ErrorResource. Both carry the string argument.
        if (value2 !is ApiResult.ApiTokenExpired) {
            vehicleViewModel.refreshViewModel()
            vehicleViewModel.emailSendingMutable.postValue(false)
            vehicleViewModel.scope.postValue(ResultEvent.ErrorResource(value1))
        }
        else {
            vehicleViewModel.refreshViewModel()
            vehicleViewModel.emailSendingMutable.postValue(false)
            vehicleViewModel.scope.postValue(ResultEvent.Failure(value1))
        }
    }
}
