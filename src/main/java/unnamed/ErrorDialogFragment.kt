package unnamed

/**
 * The dialog the VIN share screens show for a failed request: a message dialog with the failure text.
 */
object ErrorDialogFragment {
    fun newInstance(message: String?) = MessageDialogFragment.newInstance(message.orEmpty())
}
