package unnamed

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar

/**
 * Open so it can be subclassed with only a Context.
 */
open class ContextToolbar(ctx: Context) : Toolbar(ctx) {
    /** Gives a child built inside this layout this layout's params (width and height default to wrap content). */
    fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: Toolbar.LayoutParams.() -> Unit = {}): T {
        layoutParams = Toolbar.LayoutParams(width, height).apply(init)
        return this
    }
}
