package unnamed

import android.content.res.Resources

fun dpToPx(dp: Int): Int {
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 28 px.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
