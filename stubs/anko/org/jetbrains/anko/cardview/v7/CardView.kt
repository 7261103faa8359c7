// Stand-in for Anko's cardview-v7 builder (org.jetbrains.anko.cardview.v7, not served): a CardView whose children take
// FrameLayout params.
package org.jetbrains.anko.cardview.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

open class _CardView(ctx: Context) : CardView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.cardView(init: (@AnkoViewDslMarker _CardView).() -> Unit = {}): CardView =
    ankoView(::_CardView, 0, init)
