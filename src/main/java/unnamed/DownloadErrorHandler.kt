/*
 * On download failure, posts false to emailSendingMutable, then posts the string argument to
 * vinMutable.
 */
package unnamed

import okhttp3.ResponseBody

class DownloadErrorHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function2<String, ApiResult2<ResponseBody>, Unit> {
    override fun invoke(value1: String, value2: ApiResult2<ResponseBody>) {
        vehicleViewModel.emailSendingMutable.postValue(false)
        vehicleViewModel.vinMutable.postValue(value1)
    }
}
