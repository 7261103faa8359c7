package unnamed

import android.content.Context
import android.view.View
import com.google.android.material.appbar.AppBarLayout

open class AppBarView(ctx: Context) : AppBarLayout(ctx) {
    /** Gives a child built inside this layout this layout's params (width and height default to wrap content). */
    fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: AppBarLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = AppBarLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
