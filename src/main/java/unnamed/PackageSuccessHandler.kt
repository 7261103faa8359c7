/*
 * Package-request success callback: posts false to emailSendingMutable, posts the data wrapped in
 * ResourceSuccess (even when it is null), then refreshes the view model.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclePackageModel

class PackageSuccessHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function1<VehiclePackageModel.Data?, Unit> {
    override fun invoke(value1: VehiclePackageModel.Data?) {
        vehicleViewModel.emailSendingMutable.postValue(false)
        vehicleViewModel.packageInfoMutable.postValue(ResourceSuccess(value1))
        vehicleViewModel.refreshViewModel()
    }
}
