package unnamed

import android.content.Context
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Open so it can be subclassed.
 */
open class LinkedCoordinatorLayout(ctx: Context) : CoordinatorLayout(ctx) {
    /** Gives a child built inside this layout this layout's params (width and height default to wrap content). */
    fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: CoordinatorLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = CoordinatorLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
