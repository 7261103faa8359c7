package unnamed

import android.view.View
import android.view.ViewManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.design._TabLayout
import org.jetbrains.anko.design.themedTabLayout
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.support.v4._ViewPager
import org.jetbrains.anko.support.v4.viewPager

/* Anko's view DSL under the names the notification and contact-us screens build their layouts with. */

/** The fragment's view DSL root (Anko's Fragment.UI). */
inline fun buildScreen(fragment: Fragment, init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> = fragment.UI(init)

/** A TabLayout in the given style. */
inline fun ViewManager.tabLayout(theme: Int = 0, init: _TabLayout.() -> Unit = {}): TabLayout = themedTabLayout(theme, init)

/** A ViewPager. */
inline fun ViewManager.pager(init: _ViewPager.() -> Unit = {}): ViewPager = viewPager(init)

/** The pages a fragment reports to its host as the one on show. */
object PageStates {
    const val notification = "notification"
}

/** Tells a [ToolbarHost] which page is on show (its tracking screen); [loggedIn] is not read by any host. */
fun Fragment.setPageState(page: String, loggedIn: Boolean) {
    (activity as? ToolbarHost)?.setTrackingScreen(page)
}

/** Body text in the primary text colour. */
fun TextView.customTypography() = applyPrimaryTextStyle()

/** Title text in the secondary text colour. */
fun TextView.customTitleTypography() = applySecondaryTextStyle()

/** A debug line in the log. */
fun logD(message: String) = Logger.d(message)

/** Opens the screen that takes the deep link; [clearTask] as in [openDeepLink]. */
fun Fragment.launchDeeplink(url: String, clearTask: Boolean) {
    activity?.openDeepLink(url, clearTask)
}

/** A colour resource as the view's background. */
fun View.setBackground(colorRes: Int) = setBackgroundColor(ContextCompat.getColor(context, colorRes))

/** Text colour from a colour resource. */
fun TextView.setColorRes(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

fun View.setPaddingStart(px: Int) = setPaddingRelative(px, paddingTop, paddingEnd, paddingBottom)

fun View.setPaddingEnd(px: Int) = setPaddingRelative(paddingStart, paddingTop, px, paddingBottom)

fun View.setPaddingTop(px: Int) = setPaddingRelative(paddingStart, px, paddingEnd, paddingBottom)

fun View.setPaddingBottom(px: Int) = setPaddingRelative(paddingStart, paddingTop, paddingEnd, px)
