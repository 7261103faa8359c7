package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * With only a Context constructor it cannot be inflated from XML.
 */
open class FrameContainerView(ctx: Context) : FrameLayout(ctx) {
    /** Gives a child built inside this layout this layout's params (width and height default to wrap content). */
    fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
