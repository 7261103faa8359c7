package unnamed

/** A screen's answer to a [ResultState]: a failure is shown in the error dialog, other states show nothing. */
fun BaseActivity.handleResult(result: ResultState?) {
    when (result) {
        is ResultState.Failed -> showErrorDialog(result.message)
        is ResultState.ValidationOnFailed -> showErrorDialog(result.message)
        else -> Unit
    }
}
