/*
 * Error callback that logs the message, then posts it as a failure resource to sendEmailMutable;
 * the result state is not used.
 */
package unnamed

class LoadErrorCallback(private val viewModel: VehicleViewModel) :
    Function2<String, ApiResult<*>, Unit> {
    override fun invoke(p1: String, p2: ApiResult<*>) { onLoadError(p1, p2) }
    fun onLoadError(message: String, state: ApiResult<*>) {
        Logger2.log("cek error = $message")
        viewModel.sendEmailMutable.postValue(Resource.Failure(message))
    }
}
