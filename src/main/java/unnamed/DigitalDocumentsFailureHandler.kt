/*
 * On a digital-document failure callback, posts false to emailSendingMutable and then the string
 * argument, even when null, to vinMutable.
 */
package unnamed

import okhttp3.ResponseBody

class DigitalDocumentsFailureHandler(private val viewModel: VehicleViewModel) : (ResponseBody?, String?) -> Unit {

    override fun invoke(body: ResponseBody?, s: String?) {
        viewModel.handleDigitalDocumentsFailure(body, s)
    }

    private fun VehicleViewModel.handleDigitalDocumentsFailure(body: ResponseBody?, s: String?) {
        emailSendingMutable.postValue(false)
        vinMutable.postValue(s)
    }

}
