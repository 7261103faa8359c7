package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleInfographicModel

class InfographicErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<out List<VehicleInfographicModel.Data>>) -> Unit {

    override fun invoke(message: String, state: ApiResult<out List<VehicleInfographicModel.Data>>) {
        viewModel.handleInfographicError(message, state)
    }

    /**
     * Refreshes before posting. An expired token maps to ErrorTokenExpired and all other states to
     * ErrorResource, on the same errorEvent the other loaders use.
     */
    private fun VehicleViewModel.handleInfographicError(message: String, state: ApiResult<out List<VehicleInfographicModel.Data>>) {
        if (state !is ApiResult.ApiTokenExpired) {
            refreshViewModel()
            errorEvent.postValue(ResultEvent.ErrorResource(message))
        } else {
            refreshViewModel()
            errorEvent.postValue(ResultEvent.ErrorTokenExpired(message))
        }
    }

}
