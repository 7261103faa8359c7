package unnamed

import android.content.Context
import androidx.annotation.DimenRes

/*
 * The factory names the dealer screen's code-built layout calls: each makes a fresh view of its kind for the (themed)
 * context it is given; ViewInstaller themes the context and adds the view (ViewUtils under the name that screen gives it).
 */

typealias ViewInstaller = ViewUtils

object DesignLayoutFactories {
    val appBarLayoutFactory: (Context) -> AppBarView = AppBarFactory
    val coordinatorLayoutFactory: (Context) -> LinkedCoordinatorLayout = CoordinatorLayoutFactory
}

object AppCompatLayoutFactories {
    val toolbarFactory: (Context) -> ContextToolbar = ::ContextToolbar
}

object LayoutFactories {
    val relativeLayoutFactory: (Context) -> CustomRelativeLayout = ::CustomRelativeLayout
    val frameLayoutFactory: (Context) -> FrameContainerView = ::FrameContainerView
}

/** Held by the dealer screen; it keeps no state. */
class ActivityHelper

fun Context.dimenSizeId(@DimenRes id: Int): Int = getDimensionPixelSize(id)
