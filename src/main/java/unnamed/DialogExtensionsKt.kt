/*
 * Context extensions for dialogs. buildAlertDialog applies a configuration block to a builder and
 * returns it without showing it. createProgressDialog sets up a progress dialog and shows it
 * before returning.
 */
package unnamed

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

fun Context.buildAlertDialog(init: DialogBuilder<DialogInterface>.() -> Unit): DialogBuilder<DialogInterface> {
  val builder = AndroidDialogBuilder(this)
  builder.init()
  return builder
}

fun Context.createProgressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog {
  // The public overload always passes false, so the progress style is always horizontal.
  return createProgressDialog(false, message, title, init)
}

private fun Context.createProgressDialog(
    indeterminate: Boolean,
    message: CharSequence?,
    title: CharSequence?,
    init: (ProgressDialog.() -> Unit)?
): ProgressDialog {
  val dialog = ProgressDialog(this)
  dialog.apply {
    isIndeterminate = indeterminate
    if (!indeterminate) {
      setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
    }
    if (message != null) {
      setMessage(message)
    }
    if (title != null) {
      setTitle(title)
    }
    // The caller's block runs after message and title are set, so it can override them, and before
    // show.
    init?.invoke(this)

    show()
  }
  return dialog
}
