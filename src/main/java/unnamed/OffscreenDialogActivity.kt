/*
 * Base activity for screens shown during a WEBLINK projection. It closes itself when it resumes
 * and no projection is active. Error messages become alerts or toasts, and a session-ended result
 * event opens an info dialog whose close controls finish the activity. It keeps one dialog field:
 * showInfoDialog replaces it and onDestroy dismisses it.
 */
package unnamed

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.solrelio.weblink.sdk.IWLOffscreenActivity
import com.solrelio.weblink.sdk.WEBLINK
import com.solrelio.weblink.sdk.widgets.WLDialog

abstract class OffscreenDialogActivity : BaseActivity(), IWLOffscreenActivity {

    /**
     * Holds at most one dialog at a time. It is set by showInfoDialog and cleared when a close
     * control is clicked.
     */
    private var dialog: Dialog? = null

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // This check runs on every resume, so coming back after the projection has stopped
        // finishes the activity at once.
        if (!WEBLINK.getInstance().isProjectionActive) finish()
    }

    override fun onResultEvent(message: ResultEvent) {
        super.onResultEvent(message)

        if (message is ResultEvent.SessionEnded) {
            // The event's message is passed on, but the default showSessionExpiredDialog ignores
            // it and shows fixed text. Subclasses can override it to use the message.
            showSessionExpiredDialog(message.message)
        }
    }

    override fun showErrorDialog(message: String?) {
        // A null message is shown as an empty string.
        DialogUtils.showAlert(
            this,
            getString(R.string.dialog_en_warning),
            message ?: "",
            getString(R.string.dialog_en_button)
        )
    }

    override fun showErrorToast(message: String?) {
        DialogUtils.showToast(this, message ?: "")
    }

    open fun showSessionExpiredDialog(message: String?) {
        showInfoDialog(
            getString(R.string.dialog_id_warning),
            "Sesi sudah berakhir, ".plus(getString(R.string.session_ended_message)),
            getString(R.string.dialog_id_default)
        )
    }

    fun showInfoDialog(title: String?, message: String?, buttonText: String?) {
        // Dismissing the previous dialog first keeps dialogs from stacking when this is called
        // more than once.
        dialog?.dismiss()
        WLDialog.initDialogContext(this)
        dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        // Cancelling with back or an outside tap closes the dialog without finishing the activity
        // and leaves the field set; the next call dismisses it again.
        dialog?.setCancelable(true)
        dialog?.setContentView(R.layout.dialog_info)

        dialog?.findViewById<TextView>(R.id.tv_title)?.text = title
        dialog?.findViewById<TextView>(R.id.tv_message)?.text = message

        val imgClose = dialog?.findViewById<ImageView>(R.id.iv_close)
        val btnClose = dialog?.findViewById<Button>(R.id.btn_close)
        btnClose?.text = buttonText

        // Both close controls dismiss the dialog, clear the field and finish the activity.
        imgClose?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dialog?.dismiss()
                dialog = null
                finish()
            }
        })

        btnClose?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dialog?.dismiss()
                dialog = null
                finish()
            }
        })

        WLDialog.showDialog(dialog)
    }

    override fun getTheOffscreenThemeID(): Int {
        return R.style.OffscreenTheme
    }
}
