/*
 * Reports a selection dialog's outcome: the chosen item's id, or cancellation.
 */
package unnamed

interface SelectionDialogListener {

    fun onItemSelected(itemId: Long)

    fun onDialogCancelled()
}
