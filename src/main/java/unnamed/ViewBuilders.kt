package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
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

    fun applyNavigationIcon(toolbar: Toolbar, iconRes: Int) = toolbar.setNavigationIcon(iconRes)

    fun setNavigationIcon(toolbar: Toolbar, iconRes: Int) = toolbar.setNavigationIcon(iconRes)
}

/** Makes a [UiComponent]'s view its owner's content view. */
typealias UiBinder = UiComponentBinder

/** Fresh layouts for a (themed) context, under the names the web screens' built layouts call; the caller adds them. */
object ViewBuilders {
    val frameContainerFactory: (Context) -> FrameContainerView = ::FrameContainerView
    val linearLayoutFactory: (Context) -> LinearLayout = ::LinearLayout
    val relativeLayoutFactory: (Context) -> CustomRelativeLayout = ::CustomRelativeLayout

    fun frameLayout(ctx: Context): FrameContainerView = frameContainerFactory(ctx)
    fun linearLayout(ctx: Context): LinearLayout = linearLayoutFactory(ctx)
    fun relativeLayout(ctx: Context): CustomRelativeLayout = relativeLayoutFactory(ctx)

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context = org.jetbrains.anko.AnkoInternals.wrapContextIfNeeded(ctx, theme)
    fun getContext(manager: ViewManager): Context = org.jetbrains.anko.AnkoInternals.getContext(manager)
    fun <T : View> addView(manager: ViewManager, view: T) = org.jetbrains.anko.AnkoInternals.addView(manager, view)
    fun attachToActivity(activity: android.app.Activity, view: View) = activity.setContentView(view)

    fun getFrameContainerBuilder() = frameContainerFactory
    fun getLinearLayoutBuilder() = linearLayoutFactory
    fun getRelativeLayoutBuilder() = relativeLayoutFactory
}

/** Fresh widgets for a (themed) context; the caller adds them. */
object WidgetFactories {
    val imageViewFactory: (Context) -> ImageView = ::ImageView
    val textViewFactory: (Context) -> TextView = ::TextView
}
