package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.jetbrains.anko.AnkoInternals

/** View helpers of the DSL-built screens. */
object ViewUtils {

    fun contextOf(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    fun wrapContext(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    fun <T : View> addToParent(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)

    fun addToActivity(activity: Activity, view: View) = activity.setContentView(view)

    /** Gives the view the background its style names. */
    fun applyStyle(view: View, styleRes: Int) {
        val a = view.context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.background))
        a.getDrawable(0)?.let { view.background = it }
        a.recycle()
    }

    /** Sets the text colour from a colour resource. */
    fun applyTextColor(view: TextView, colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    fun setTextColorRes(view: TextView, colorRes: Int) = applyTextColor(view, colorRes)

    fun applyTextStyle(view: TextView, colorRes: Int) = applyTextColor(view, colorRes)

    fun setBackgroundColorRes(view: View, colorRes: Int) {
        view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
    }

    fun setLeftPadding(view: View, px: Int) = view.setPadding(px, view.paddingTop, view.paddingRight, view.paddingBottom)

    fun setTopPadding(view: View, px: Int) = view.setPadding(view.paddingLeft, px, view.paddingRight, view.paddingBottom)

    fun setRightPadding(view: View, px: Int) = view.setPadding(view.paddingLeft, view.paddingTop, px, view.paddingBottom)

    fun setBottomPadding(view: View, px: Int) = view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, px)
}
