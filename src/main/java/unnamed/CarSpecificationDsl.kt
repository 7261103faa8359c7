package unnamed

import android.view.View
import android.view.ViewManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/*
 * The view-builder names the car specification screen's code-built layout calls (Anko's DSL under its own names),
 * on the builders in ViewBuilders.kt.
 */

typealias UiScope<T> = Scope<T>

typealias CoordinatorLayoutBuilder = LinkedCoordinatorLayout

inline fun ViewManager.relativeLayout(init: CustomRelativeLayout.() -> Unit = {}): CustomRelativeLayout = customRelativeLayout(init)

inline fun ViewManager.frameLayout(init: FrameContainerView.() -> Unit = {}): FrameContainerView = frameContainer(init)

/** A strip under the app bar; its colour comes from [underlineColor]. */
inline fun ViewManager.simpleTopAlphaGradient(init: View.() -> Unit = {}): View = view(init)

fun View.underlineColor(colorId: Int) = applyBackground(colorId)

fun TextView.styleTitleText() = applySecondaryTextStyle()

fun TextView.customFont() = applyCustomFont()

fun TextView.text(resId: Int) = setText(resId)

fun Toolbar.onStyle(styleRes: Int) = ToolbarStyler.applyStyle(this, styleRes)

/** A dimension theme attribute (e.g. the action bar size) in pixels. */
fun View.dimenPx(attr: Int): Int = themedDimensionPixelSize(context, attr)

/** One of the app's dimension resources in pixels. */
fun View.dimenPxApp(dimen: Int): Int = dimenPixelSize(context, dimen)
