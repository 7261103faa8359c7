package unnamed

import android.content.res.Resources

fun dpToPx(dp: Int): Int {
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 28 px.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

/* dpToPx in the forms other files call it: `Defaults.dpToPx(8)`, `8.dpToPx`. */
object Defaults {
    fun dpToPx(dp: Int): Int = unnamed.dpToPx(dp)
}

val Int.dpToPx: Int get() = dpToPx(this)

/* The form WebViewFragmentV4 calls: `16.dpToPx(context)`, at the context's own density. */
fun Int.dpToPx(context: android.content.Context?): Int =
    context?.let { (this * it.resources.displayMetrics.density + 0.5f).toInt() } ?: dpToPx(this)
