/*
 * Download success callback: posts the string argument to vinMutable, then posts false to
 * emailSendingMutable.
 */
package unnamed

import okhttp3.ResponseBody

class DownloadSuccessHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function2<ResponseBody?, String?, Unit> {
    override fun invoke(value1: ResponseBody?, value2: String?) {
        vehicleViewModel.vinMutable.postValue(value2)
        vehicleViewModel.emailSendingMutable.postValue(false)
    }
}
