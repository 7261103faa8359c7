/*
 * Handles a car-model message callback by posting its string argument, null included, to
 * vinMutable; nothing else on the view model changes.
 */
package unnamed

import okhttp3.ResponseBody

class CarModelsMessageHandler(private val viewModel: VehicleViewModel) : (ResponseBody?, String?) -> Unit {

    override fun invoke(body: ResponseBody?, s: String?) {
        viewModel.handleCarModelsMessage(body, s)
    }

    private fun VehicleViewModel.handleCarModelsMessage(body: ResponseBody?, s: String?) {
        vinMutable.postValue(s)
    }
}
