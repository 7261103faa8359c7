/*
 * Holds the framework's match-parent (-1) and wrap-content (-2) size values and sets all four
 * margins of a MarginLayoutParams to one pixel value.
 */
package unnamed

import android.view.ViewGroup

// Layout width/height values
object LayoutSizes {
    val matchParent = -1
    val wrapContent = -2

    fun setAllMargins(params: ViewGroup.MarginLayoutParams, px: Int) = params.setAllMargins(px)
}

fun ViewGroup.MarginLayoutParams.setAllMargins(px:Int) {

    this.leftMargin  = px

    this.rightMargin = px

    this.topMargin   = px

    this.bottomMargin= px

}
