/*
 * Implements AlertBuilder by forwarding each property set and button call straight to one
 * AppCompat AlertDialog.Builder, so the dialog takes shape while the caller's init block runs and
 * show builds and displays it. The extension functions below give AlertBuilder the Builder-style
 * names and resource-id overloads that screens call, all routed into the same few members.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/** [AlertBuilder] on an AppCompat AlertDialog.Builder: `context.alert { message = "..."; positiveButton(...) {} }.show()`. */
class AndroidAlertBuilder(override val context: Context) : AlertBuilder<AlertDialog> {
    /**
     * Each instance has one builder, and every setter writes through to it, so values set after
     * show do not reach the dialog already shown.
     */
    private val builder = AlertDialog.Builder(context)

    /**
     * Each property keeps its own value in field because the builder has no getters. The defaults
     * here are not pushed to the builder until a value is assigned.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var customView: View? = null
        set(value) { field = value; builder.setView(value) }
    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    override var iconResource: Int = 0
        set(value) { field = value; builder.setIcon(value) }
    override var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        // The builder's listener passes both the dialog and the index of the button pressed; only
        // the dialog reaches the caller's handler.
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener(handler)
    }

    /**
     * This is not one of AlertBuilder's overrides, so callers can reach it only through an
     * AndroidAlertBuilder reference, not through the type that alert returns.
     */
    fun onDismissed(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnDismissListener(handler)
    }

    override fun show(): AlertDialog = builder.show()
}

/**
 * init runs on the new builder before it is returned, so the caller still has to call show to
 * display the dialog.
 */
fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)

/* The AlertDialog.Builder-style calls that some screens make on an AlertBuilder. */
fun AlertBuilder<*>.setMessage(text: CharSequence?) { message = text ?: "" }
fun AlertBuilder<*>.setTitle(text: CharSequence?) { title = text ?: "" }
fun AlertBuilder<*>.setCancelable(cancelable: Boolean) { isCancelable = cancelable }
fun AlertBuilder<*>.setIconRes(iconRes: Int) { iconResource = iconRes }
fun AlertBuilder<*>.setPositiveButton(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) = positiveButton(textResource, onClicked)
fun AlertBuilder<*>.setNegativeButton(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) = negativeButton(textResource, onClicked)

/* The buttons under the argument names some screens give them (`negativeButton(titleId = ..., onClickListener = ...)`). */
fun AlertBuilder<*>.positiveButton(titleId: Int, onClickListener: (dialog: DialogInterface) -> Unit) = positiveButton(context.getString(titleId), onClickListener)
fun AlertBuilder<*>.negativeButton(titleId: Int, onClickListener: (dialog: DialogInterface) -> Unit) = negativeButton(context.getString(titleId), onClickListener)

/* Buttons that close the dialog once their handler ran (an AlertDialog's buttons always do). */
fun AlertBuilder<*>.positiveButtonWithClose(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) = positiveButton(textResource, onClicked)
fun AlertBuilder<*>.negativeButtonWithClose(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) = negativeButton(textResource, onClicked)

/** A dialog built with DialogBuilder's calls (setMessage, setNegativeButton, ...): `alert(context) { ... }.show()`. */
@JvmName("alertOf")
fun alert(context: Context, init: DialogBuilder<DialogInterface>.() -> Unit): DialogBuilder<DialogInterface> =
    context.buildAlertDialog(init)
