// Stand-in for Anko's support-v4 helpers (org.jetbrains.anko.support.v4, not served): a Fragment's view DSL root,
// dp, intents and alerts from a Fragment, and the ViewPager / NestedScrollView builders.
package org.jetbrains.anko.support.v4

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.AnkoInternals
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.alert
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

inline fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> =
    AnkoContextImpl(requireActivity(), this, false).apply(init)

fun Fragment.dip(value: Int): Int = requireActivity().dip(value)

inline fun <reified T : Any> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(requireActivity(), T::class.java, params)

fun Fragment.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    requireActivity().alert(init)

open class _ViewPager(ctx: android.content.Context) : ViewPager(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: ViewPager.LayoutParams.() -> Unit = {}): T {
        layoutParams = ViewPager.LayoutParams().apply { this.width = width; this.height = height; init() }
        return this
    }
}

open class _NestedScrollView(ctx: android.content.Context) : NestedScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.viewPager(init: (@AnkoViewDslMarker _ViewPager).() -> Unit = {}): ViewPager =
    ankoView(::_ViewPager, 0, init)

inline fun ViewManager.nestedScrollView(init: (@AnkoViewDslMarker _NestedScrollView).() -> Unit = {}): NestedScrollView =
    ankoView(::_NestedScrollView, 0, init)
