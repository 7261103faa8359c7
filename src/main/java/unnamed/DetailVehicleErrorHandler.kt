package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel

class DetailVehicleErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<VehicleDetailModel.Data>) -> Unit {

    override fun invoke(message: String, state: ApiResult<VehicleDetailModel.Data>) {
        viewModel.handleDetailError(message, state)
    }
    /**
     * Both branches refresh, then post to errorEvent. Only an expired token yields
     * ErrorTokenExpired; every other state yields ErrorResource with the message.
     */
    private fun VehicleViewModel.handleDetailError(message: String, state: ApiResult<VehicleDetailModel.Data>) {
        if (state !is ApiResult.ApiTokenExpired) {
            refreshViewModel()
            errorEvent.postValue(ResultEvent.ErrorResource(message))
        } else {
            refreshViewModel()
            errorEvent.postValue(ResultEvent.ErrorTokenExpired(message))
        }
    }

}
