/*
 * Posts a failed response-body load to _aftersales as Resource.Failure with the message.
 */
package unnamed

import okhttp3.ResponseBody

class LoadErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<out ResponseBody>) -> Unit {

    override fun invoke(message: String, state: ApiResult<out ResponseBody>) {
        viewModel.handleMessageError(message, state)
    }

    private fun VehicleViewModel.handleMessageError(message: String, state: ApiResult<out ResponseBody>) {
        // The state is not checked, so an expired token looks like any other failure.
        _aftersales.postValue(Resource.Failure(message))
    }
}
