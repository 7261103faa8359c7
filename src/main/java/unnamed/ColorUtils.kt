package unnamed

import android.graphics.Color

/**
 * A color counts as dark when its weighted luminance is at most half of the maximum.
 */
fun isDarkColor(color: Int): Boolean {
    val red = Color.red(color) * 0.299
    val green = Color.green(color) * 0.587
    val blue = Color.blue(color) * 0.114
    // Pure red gives 1 - 76.245/255 ≈ 0.70, so dark; white gives 0.
    val lum = 1 - (red + green + blue) / 255
    return lum >= 0.5
}
