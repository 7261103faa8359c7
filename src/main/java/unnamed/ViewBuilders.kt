package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.custom.ankoView

/*
 * The view-builder names the screens' code-built layouts call (Anko's DSL under the names these files give it): each
 * builder makes its view in the parent's (themed) context, runs the init block and adds the view to the parent.
 */

const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT

inline fun ViewManager.coordinatorLayout(init: LinkedCoordinatorLayout.() -> Unit = {}): LinkedCoordinatorLayout =
    ankoView(CoordinatorLayoutFactory, 0, init)

inline fun ViewManager.appBarLayout(theme: Int = 0, init: AppBarView.() -> Unit = {}): AppBarView =
    ankoView(AppBarFactory, theme, init)

inline fun ViewManager.toolbar(theme: Int = 0, init: ContextToolbar.() -> Unit = {}): ContextToolbar =
    ankoView(::ContextToolbar, theme, init)

inline fun ViewManager.frameContainer(init: FrameContainerView.() -> Unit = {}): FrameContainerView =
    ankoView(::FrameContainerView, 0, init)

inline fun ViewManager.customRelativeLayout(init: CustomRelativeLayout.() -> Unit = {}): CustomRelativeLayout =
    ankoView(::CustomRelativeLayout, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView(::TextView, 0, init)

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView(::View, 0, init)

fun themedDimensionPixelSize(context: Context, @AttrRes attr: Int): Int = context.resolveDimensionPixelSize(attr)

fun dimenPixelSize(context: Context, @DimenRes dimen: Int): Int = context.getDimensionPixelSize(dimen)

fun View.applyBackground(@ColorRes color: Int) = setBackgroundResource(color)

/** Sets a code-built toolbar up as the given toolbar style describes it (its navigation icon). */
object ToolbarStyler {
    fun applyStyle(toolbar: Toolbar, styleRes: Int) {
        val a = toolbar.context.obtainStyledAttributes(styleRes, intArrayOf(androidx.appcompat.R.attr.navigationIcon))
        a.getDrawable(0)?.let { toolbar.navigationIcon = it }
        a.recycle()
    }
}

/** Makes a [UiComponent]'s view its owner's content view. */
typealias UiBinder = UiComponentBinder
