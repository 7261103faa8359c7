/*
 * On an infographic failure callback, posts only the string argument, possibly null, to
 * titleMutable; no other view-model state changes.
 */
package unnamed

import okhttp3.ResponseBody

class InfographicFailureHandler(private val viewModel: VehicleViewModel) : (ResponseBody?, String?) -> Unit {

    override fun invoke(body: ResponseBody?, s: String?) {
        viewModel.handleInfographicFailure(body, s)
    }

    private fun VehicleViewModel.handleInfographicFailure(body: ResponseBody?, s: String?) {
        titleMutable.postValue(s)
    }

}
