/*
 * On plate check failure, hides loading, asks for the plate number dialog and sets an error event.
 */
package unnamed

class PlateCheckErrorCallback(private val viewModel: RealtimeBookingViewModel) :
    ((String, ApiResult<Any>) -> Unit) {
    override fun invoke(message: String, error: ApiResult<Any>) {
        viewModel.hideLoading()
        viewModel._isPlateNumberDialogShow.postValue(true)
        viewModel.errorEvent.value = ResultEvent.ErrorResource(message)
    }
}
