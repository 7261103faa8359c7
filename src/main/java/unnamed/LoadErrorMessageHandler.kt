/*
 * Posts the string argument, possibly null, to vinMutable through handleMessageSuccess; no other
 * view-model state is touched.
 */
package unnamed

import okhttp3.ResponseBody

class LoadErrorMessageHandler(private val viewModel: VehicleViewModel) : (ResponseBody?, String?) -> Unit {

    override fun invoke(body: ResponseBody?, s: String?) {
        viewModel.handleMessageSuccess(body, s)
    }

    private fun VehicleViewModel.handleMessageSuccess(body: ResponseBody?, s: String?) {
        vinMutable.postValue(s)
    }

}
