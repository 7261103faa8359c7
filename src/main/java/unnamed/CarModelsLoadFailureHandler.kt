/*
 * Handles a car-model load failure by posting false to emailSendingMutable, then posting the
 * string argument, possibly null, to vinMutable.
 */
package unnamed

import okhttp3.ResponseBody

class CarModelsLoadFailureHandler(private val viewModel: VehicleViewModel) : (ResponseBody?, String?) -> Unit {

    override fun invoke(body: ResponseBody?, s: String?) {
        viewModel.handleCarModelsFailure(body, s)
    }

    private fun VehicleViewModel.handleCarModelsFailure(body: ResponseBody?, s: String?) {
        emailSendingMutable.postValue(false)
        vinMutable.postValue(s)
    }

}
