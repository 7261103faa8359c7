// Stand-in for the badge view library the app uses under these names: a small count/dot badge
// laid over a target view (a bottom-navigation item or a tab).
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/** Builds a badge and attaches it to a target view. */
class BadgeBuilder(private val context: Context?) {

    /**
     * The badge is added on top of the target: inside it when the target is a FrameLayout,
     * otherwise next to it in the target's parent.
     */
    fun attach(targetView: View): BadgeView {
        val badge = BadgeView(context ?: targetView.context)
        val host = (targetView as? FrameLayout) ?: (targetView.parent as? ViewGroup)
        host?.addView(badge, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, badge.badgeGravity))
        return badge
    }
}

/** A round badge showing a count or text; hidden while it has nothing to show. */
class BadgeView(context: Context) : FrameLayout(context) {

    /** The text the badge shows. */
    val label = TextView(context)

    internal var badgeGravity = Gravity.TOP or Gravity.END
    private val shape = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.RED)
    }
    private var animated = true

    init {
        label.setTextColor(Color.WHITE)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        label.gravity = Gravity.CENTER
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        background = shape
        setRadius(8f, true)
        visibility = View.GONE
    }

    private fun px(value: Float, isDp: Boolean) =
        if (isDp) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics) else value

    /** A count of 0 or less hides the badge. */
    fun setCount(count: Int?) {
        val n = count ?: 0
        setHidden(n <= 0)
        if (n > 0) label.text = if (n > 99) "99+" else n.toString()
    }

    fun setText(value: String) {
        label.text = value
        setHidden(false)
    }

    fun setHidden(hidden: Boolean) {
        visibility = if (hidden) View.GONE else View.VISIBLE
    }

    fun setColor(color: Int) = shape.setColor(color)

    fun setBorder(width: Float, isDp: Boolean) = shape.setStroke(px(width, isDp).toInt(), Color.WHITE)

    fun setRadius(radius: Float, isDp: Boolean) {
        val r = px(radius, isDp)
        shape.cornerRadius = r
        minimumWidth = (2 * r).toInt()
        minimumHeight = (2 * r).toInt()
    }

    fun setGravity(value: Int) {
        badgeGravity = value
        (layoutParams as? FrameLayout.LayoutParams)?.let { it.gravity = value; layoutParams = it }
    }

    fun setOffset(x: Float, y: Float, isDp: Boolean) {
        translationX = -px(x, isDp)
        translationY = px(y, isDp)
    }

    fun setAnimated(value: Boolean) {
        animated = value
    }
}
