/*
 * Callback contract for a date dialog: either a chosen year, month and day, or a cancellation.
 */
package unnamed

interface DateSelectionListener {
    fun onDateSelected(year: Int, month: Int, day: Int)
    fun onDateDialogCancelled()
}
