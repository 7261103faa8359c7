/*
 * Adapts the DialogBuilder interface to the platform AlertDialog.Builder. Each setter forwards to
 * one wrapped builder, and show() builds and displays a dialog with everything set so far, so
 * setters must come before show. Button callbacks are wrapped to fit the interface's
 * receiver-style lambdas.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

class AndroidDialogBuilder(override val ctx: Context) : DialogBuilder<AlertDialog> {
  /**
   * There is one builder per instance. Settings build up across calls, and calling the same setter
   * again replaces the earlier value.
   */
  private val builder = AlertDialog.Builder(ctx)

  override fun show(): AlertDialog {
    return builder.show()
  }

  override fun setTitle(value: CharSequence) {
    builder.setTitle(value)
  }

  override fun setPositiveText(buttonText: String, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit) {
    // The button index is dropped; the callback gets the dialog as receiver and as argument (callers use either).
    builder.setPositiveButton(buttonText) { dialog, _ ->
      onClicked(dialog, dialog)
    }
  }

  override fun setOnDismissListener(handler: DialogInterface.() -> Unit) {
    // The handler runs with the dismissed dialog as its receiver.
    builder.setOnDismissListener { dialog -> handler(dialog) }
  }

  /**
   * The Int variants pass i as a string resource id for the button label. The Text variants take
   * the label directly.
   */
  override fun setNegativeButton(i: Int, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit) {
    builder.setNegativeButton(i) { dialog, _ ->
      onClicked(dialog, dialog)
    }
  }

  override fun setMessage(value: CharSequence) {
    builder.setMessage(value)
  }

  override fun setCancelable(cancelable: Boolean) {
    builder.setCancelable(cancelable)
  }

  override fun setCustomView(value: View) {
    builder.setView(value)
  }

  override fun setPositiveButton(i: Int, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit) {
    builder.setPositiveButton(i) { dialog, _ ->
      onClicked(dialog, dialog)
    }
  }

  override fun setNegativeText(buttonText: String, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit) {
    builder.setNegativeButton(buttonText) { dialog, _ ->
      onClicked(dialog, dialog)
    }
  }

  /**
   * i is passed to setIcon(int), which takes a drawable resource id.
   */
  override fun setIconRes(i: Int) {
    builder.setIcon(i)
  }

  override fun setNeutralText(buttonText: String, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit) {
    builder.setNeutralButton(buttonText) { dialog, _ ->
      onClicked(dialog, dialog)
    }
  }
}
