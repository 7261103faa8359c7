package unnamed

/**
 * Callback that reports a picked hour and minute, or that the dialog was cancelled.
 */
interface TimeSelectionListener {
    fun onTimeSelected(hourOfDay: Int, minute: Int)
    fun onTimeDialogCancelled()
}
