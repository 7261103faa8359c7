/*
 * Error callback that refreshes the view model, then posts an event with the message to scope. The
 * event is ErrorTokenExpired for an ApiTokenExpired result and ErrorResource for any other state.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel

class VehicleDetailErrorCallback(
    private val viewModel: VehicleViewModel
) : Function2<String, ApiResult<VehicleDetailModel.Data>, Unit> {
    override fun invoke(p1: String, p2: ApiResult<VehicleDetailModel.Data>) {
        onVehicleDetailError(p1, p2)
    }

    fun onVehicleDetailError(message: String, state: ApiResult<VehicleDetailModel.Data>) {
        // Only ApiTokenExpired gets the token-expired event; every other state falls through to
        // the resource error.
        if (state is ApiResult.ApiTokenExpired) {
            viewModel.refreshViewModel()
            viewModel.scope.postValue(ResultEvent.ErrorTokenExpired(message))
        } else {
            viewModel.refreshViewModel()
            viewModel.scope.postValue(ResultEvent.ErrorResource(message))
        }
    }
}
