package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.View

/**
 * Builds an alert dialog step by step; [AndroidDialogBuilder] is the one made by [buildAlertDialog].
 */
interface DialogBuilder<out D : DialogInterface> {
    val ctx: Context

    fun setTitle(value: CharSequence)

    fun setMessage(value: CharSequence)

    fun setIconRes(i: Int)

    fun setCustomView(value: View)

    fun setCancelable(cancelable: Boolean)

    fun setPositiveText(buttonText: String, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit)

    fun setNegativeText(buttonText: String, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit)

    fun setNeutralText(buttonText: String, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit)

    fun setPositiveButton(i: Int, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit)

    fun setNegativeButton(i: Int, onClicked: DialogInterface.(dialog: DialogInterface) -> Unit)

    fun setOnDismissListener(handler: DialogInterface.() -> Unit)

    fun show(): D
}

/** Runs the handler on the dialog when it is cancelled. */
class DialogOnCancelListener(private val handler: DialogInterface.() -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) = dialog.handler()
}
