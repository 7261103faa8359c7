package unnamed

import android.app.ProgressDialog
import android.content.Context

/** A progress dialog with [message], set up by [init] and shown at once. */
@Suppress("DEPRECATION")
fun Context.progressDialog(message: String?, init: ProgressDialog.() -> Unit = {}): ProgressDialog =
    ProgressDialog(this).apply {
        setMessage(message)
        init()
        show()
    }

/** The same dialog, with the context given first. */
@JvmName("progressDialogOf")
fun progressDialog(context: Context, message: String?, init: ProgressDialog.() -> Unit = {}): ProgressDialog =
    context.progressDialog(message, init)
