package unnamed

/**
 * Failure path of the plate check: ends loading, reopens the plate dialog.
 */
class PlateCheckErrorCallback(private val viewModel: RealtimeBookingViewModel) :
    ((String, ApiResult<Any>) -> Unit) {
    override fun invoke(message: String, error: ApiResult<Any>) {
        viewModel.finishLoading()
        viewModel.plateDialogLive.postValue(true)
        viewModel.eventSignal.value = ResultEvent.ErrorResource(message)
    }
}
