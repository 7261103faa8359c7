package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoInternals
import org.jetbrains.anko.support.v4.UI

/*
 * The Anko pieces DialogTutorial builds its overlay with, under the names it calls them by.
 */

/** Anko's view internals: the context of a parent, the themed context, adding a built view to its parent. */
object ViewInternals {
    fun getContext(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    fun wrapContext(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    fun <T : View> addView(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)
}

object CardViewFactories {
    fun getCardViewFactory(): (Context) -> CardView = ::CardView
}

object LinearLayoutFactories {
    fun getLinearLayoutFactory(): (Context) -> LinearLayout = ::LinearLayout
}

/** A fragment's view built in code (Anko's Fragment.UI): the root the init block adds its one view to. */
inline fun ui(fragment: Fragment, init: Scope<Fragment>.() -> Unit): Scope<Fragment> = fragment.UI(init)

/** The tutorial's pages: one fragment a page, made on demand by the page factory. */
typealias PagerFragmentAdapter = TabPagerAdapter

/** A text in the primary text colour. */
fun setupPrimaryTextStyle(view: TextView) = view.applyPrimaryTextStyle()

/** A text view that acts as the primary button: its label centred, taking clicks. */
fun setupPrimaryButtonStyle(view: TextView) {
    view.gravity = Gravity.CENTER
    view.isClickable = true
}
