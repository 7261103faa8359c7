/*
 * Maps a failed car-model load to a single post on the view model's errorEvent, with invoke
 * delegating to a private extension.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel

class CarModelsErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<out List<CarModel.Data>>) -> Unit {

    override fun invoke(message: String, state: ApiResult<out List<CarModel.Data>>) {
        viewModel.handleCarModelsError(message, state)
    }

    private fun VehicleViewModel.handleCarModelsError(message: String, state: ApiResult<out List<CarModel.Data>>) {
        // Any state other than ApiTokenExpired, including other failures, posts ErrorResource with
        // the message.
        if (state !is ApiResult.ApiTokenExpired) {
            errorEvent.postValue(ResultEvent.ErrorResource(message))
        } else {
            errorEvent.postValue(ResultEvent.ErrorTokenExpired(message))
        }
    }

}
