/*
 * On vehicle update failure, shows the plate number dialog, sets an error event, then hides
 * loading.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleResponseModel

class VehicleErrorCallback(private val viewModel: RealtimeBookingViewModel) : ((String, ApiResult<VehicleResponseModel>) -> Unit) {
    override fun invoke(message: String, error: ApiResult<VehicleResponseModel>) {
        viewModel._isPlateNumberDialogShow.postValue(true)
        viewModel.errorEvent.value = ResultEvent.ErrorResource(message)
        viewModel.hideLoading()
    }
}
