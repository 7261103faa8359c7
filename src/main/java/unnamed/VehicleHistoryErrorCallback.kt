/*
 * Error callback that posts an event with the message to scope: ErrorTokenExpired for an
 * ApiTokenExpired result, ErrorResource for anything else.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel

class VehicleHistoryErrorCallback(
    private val viewModel: VehicleViewModel
) : Function2<String, ApiResult<List<VehicleHistoryModel.Data>>, Unit> {
    override fun invoke(p1: String, p2: ApiResult<List<VehicleHistoryModel.Data>>) {
        onHistoryResult(p1, p2)
    }

    fun onHistoryResult(message: String, state: ApiResult<List<VehicleHistoryModel.Data>>) {
        if (state is ApiResult.ApiTokenExpired) {
            viewModel.scope.postValue(ResultEvent.ErrorTokenExpired(message))
        } else {
            viewModel.scope.postValue(ResultEvent.ErrorResource(message))
        }
        // The refresh comes after the event is posted and runs once for either branch.
        viewModel.refreshViewModel()
    }
}
