package unnamed

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

/**
 * Only a Context constructor exists, so instances come from code, not XML inflation.
 */
open class CustomRelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    /** Gives a child built inside this layout this layout's params (width and height default to wrap content). */
    fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
