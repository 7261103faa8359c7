/*
 * On an insurance failure callback, posts false to emailSendingMutable, then posts the string
 * argument, null included, to vinMutable.
 */
package unnamed

import okhttp3.ResponseBody

class InsuranceFailureHandler(private val viewModel: VehicleViewModel) : (ResponseBody?, String?) -> Unit {

    override fun invoke(body: ResponseBody?, s: String?) {
        viewModel.handleInsuranceFailure(body, s)
    }

    private fun VehicleViewModel.handleInsuranceFailure(body: ResponseBody?, s: String?) {
        emailSendingMutable.postValue(false)
        vinMutable.postValue(s)
    }

}
