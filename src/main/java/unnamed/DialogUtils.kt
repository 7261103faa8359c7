/*
 * Builds and shows the app's dialogs and toasts through WLDialog and WLToast. createDialog fills a
 * custom layout with a title, a message, a close icon and one button, and either control dismisses
 * it. showAlert builds a cancelable AlertDialog with a single positive button. The View overloads
 * only take the view's context and forward to the Context versions. Both dialog paths call
 * WLDialog.initDialogContext before building, but only showAlert uses its return value as the
 * builder's context.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.solrelio.weblink.sdk.widgets.WLDialog
import com.solrelio.weblink.sdk.widgets.WLToast

object DialogUtils {


    /**
     * Dismisses the owning dialog from onThrottledClick, the hook this ClickThrottleListener
     * subclass overrides.
     */
    private class ImageDismissListener(private val dialog: Dialog) : ClickThrottleListener() {
        override fun onThrottledClick(view: View) {
            dialog.dismiss()
        }
    }

    private class ButtonDismissListener(private val dialog: Dialog) : ClickThrottleListener() {
        override fun onThrottledClick(view: View) {
            dialog.dismiss()
        }
    }
    /**
     * Positive-button handler for showAlert; the button id is ignored.
     */
    fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    fun createDialog(context: Context, title: String, msg: String, text: String): Dialog {

        WLDialog.initDialogContext(context)
        val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so the back key or a touch outside won't close it; only the two
        // listeners below dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        (dialog.findViewById(R.id.dialog_title) as TextView).setText(title)
        (dialog.findViewById(R.id.dialog_message) as TextView).setText(msg)
        (dialog.findViewById(R.id.dialog_close) as ImageView).setOnClickListener(ImageDismissListener(dialog))
        (dialog.findViewById(R.id.dialog_button) as Button).setOnClickListener(ButtonDismissListener(dialog))
        (dialog.findViewById(R.id.dialog_button) as Button).text = text
        WLDialog.showDialog(dialog)
        return dialog
    }

    fun showToast(context: Context, msg: String) {
        WLToast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    fun showToast(view: View, msg: String) {
        showToast(view.context, msg)
    }

    fun showAlert(context: Context, title: String, msg: String, buttonText: String?) {
        val dialogContext = WLDialog.initDialogContext(context)
        val builder = AlertDialog.Builder(dialogContext)
        builder.setTitle(title)
        builder.setMessage(msg)
        // A null buttonText falls back to "OK".
        builder.setPositiveButton(if (buttonText == null) "OK" else buttonText) { di, id -> dismissDialog(di,id) }
        builder.setCancelable(true)
        WLDialog.showDialog(builder.create())
    }

    fun showAlert(view: View, title: String, msg: String, buttonText: String?) {
        showAlert(view.context, title, msg, buttonText)
    }

    fun showAlert(view: View, msg: String) {
        // Passes an empty title and a null button text, so the button reads "OK".
        showAlert(view.context, "", msg, null)
    }
}

/** The same helpers under the name the USB-accessory screens use. */
typealias AlertUtils = DialogUtils
