// Stand-in for Anko's appcompat-v7 helpers (org.jetbrains.anko.appcompat.v7, not served): the (themed) Toolbar builder
// whose children take Toolbar layout params, and its navigation icon property.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.NO_GETTER
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.noGetter
import org.jetbrains.anko.wrapContent

open class _Toolbar(ctx: Context) : Toolbar(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: Toolbar.LayoutParams.() -> Unit = {}): T {
        layoutParams = Toolbar.LayoutParams(width, height).apply(init)
        return this
    }
}

/**
 * Unlike Anko's toolbar, which has no theme argument, this one takes one and so does the same as
 * themedToolbar.
 */
inline fun ViewManager.toolbar(theme: Int = 0, init: (@AnkoViewDslMarker _Toolbar).() -> Unit = {}): Toolbar =
    ankoView(::_Toolbar, theme, init)

inline fun ViewManager.themedToolbar(theme: Int = 0, init: (@AnkoViewDslMarker _Toolbar).() -> Unit = {}): Toolbar =
    ankoView(::_Toolbar, theme, init)

var Toolbar.navigationIconResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setNavigationIcon(v)
