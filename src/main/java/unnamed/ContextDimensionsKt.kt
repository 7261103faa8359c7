/*
 * Context extensions that turn dimension resources and dp values into whole pixel counts.
 */
package unnamed

import android.content.Context
import androidx.annotation.DimenRes

fun Context.getDimensionPixelSize(@DimenRes dimenId: Int): Int = resources.getDimensionPixelSize(dimenId)

/**
 * Truncates instead of rounding: 1.5 dp at density 1.0 gives 1 pixel.
 */
fun Context.dpToPixels(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()
fun Context.dpToPixels(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
