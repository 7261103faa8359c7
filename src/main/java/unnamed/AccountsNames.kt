package unnamed

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

/** The tutorial home's dashboard tab is the home dashboard fragment. */
typealias HomeDashboardFragment = HomeTutorialFragment

/** The web page fragment (WebViewFragment) under the name and members the tutorial home uses. */
object BaseWebViewFragment {
    val TAG: String get() = WebViewFragment.className

    fun newInstance(args: Bundle?): BaseFragment = WebViewFragment.newInstance(args)
}

/** The home fragment opened with [args] as its arguments. */
fun HomeFragment.Companion.newInstance(args: Bundle?): BaseFragment = HomeFragment().apply { arguments = args }

/** Shows [fragments] as the pager's pages, each titled [title]. */
fun ViewPager.setTabbedPageJava(fragments: List<Fragment>, title: String, fm: FragmentManager) {
    adapter = TabPagerAdapter(fragments.size, fm).also { it.setPageFactory { i -> fragments[i] to title } }
}

/** A progress dialog with [message] and [title], set up by [init] and shown at once. */
@Suppress("DEPRECATION")
fun Context.progressDialog(message: String?, title: String?, init: ProgressDialog.() -> Unit): ProgressDialog =
    progressDialog(message) {
        title?.let { setTitle(it) }
        init()
    }
