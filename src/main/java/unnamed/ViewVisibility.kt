package unnamed

import android.app.ProgressDialog
import android.content.Context
import android.view.View
import kotlin.math.roundToInt

/* Small view helpers the screens import from this package. */

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Whole pixels for [dp] density-independent pixels. */
fun Context.intDpToPixels(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

@JvmName("intDpToPixelsOf")
fun intDpToPixels(context: Context, dp: Int): Int = context.intDpToPixels(dp)

/** A spinner progress dialog with the message (and title), shown at once; [init] sets it up first. */
@Suppress("DEPRECATION")
@JvmName("showProgressDialogOf")
fun showProgressDialog(context: Context, message: String?, title: String? = null, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    ProgressDialog(context).apply {
        setMessage(message)
        title?.let { setTitle(it) }
        setProgressStyle(ProgressDialog.STYLE_SPINNER)
        init?.invoke(this)
        show()
    }

fun Context.showProgressDialog(message: String?, title: String? = null, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    showProgressDialog(this, message, title, init)

/* The view helpers of ViewExtensions in the form some screens call them, with the view as argument. */

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()

@JvmName("makeViewInvisible")
fun makeInvisible(view: View) = view.makeInvisible()

/** A click listener that drops clicks coming too soon after the last one (see SafeClickListener). */
fun View.setSafeOnClickListener(action: (View) -> Unit) {
    setOnClickListener(object : SafeClickListener() {
        override fun onThrottledClick(v: View) = action(v)
    })
}

fun android.widget.TextView.setTextColorRes(colorRes: Int) = ViewUtils.applyTextColor(this, colorRes)
