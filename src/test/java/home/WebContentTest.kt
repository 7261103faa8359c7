/*
 * Tests that WebViewActivity's WebFragment loads what its extras ask for. open builds the activity
 * from the given extras, waits for the fragment's view and returns the WebView found inside it.
 * Robolectric's WebView shadow then reports what was loaded. No server or Koin is started here.
 */
package home

import android.content.Intent
import android.webkit.WebView
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.CacheStore
import unnamed.WebFragment
import shared.idleUntil

/** The web content screen opens the page it is given, or shows the HTML it is given. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WebContentTest {

    private fun open(vararg extras: Pair<String, Any?>): WebView {
        CacheStore.init(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtras(bundleOf(*extras))
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // idleUntil's result is not asserted; if the fragment still has no view, requireView below
        // throws instead.
        idleUntil { activity.supportFragmentManager.findFragmentByTag(WebFragment.CLASS_NAME)?.view != null }
        val page = activity.supportFragmentManager.findFragmentByTag(WebFragment.CLASS_NAME)!!.requireView()
        return findWebView(page)!!
    }

    /**
     * A depth-first search: each child's subtree is searched before its later siblings, so the
     * first WebView found wins. A tree without one gives null, and open's !! then fails.
     */
    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findWebView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun linkIsLoaded() {
        // A link extra must reach loadUrl exactly as given.
        val webView = open(WebFragment.toolbarTitleKey to "Promo", WebFragment.linkKey to "https://mobileapp.example/promo/1")
        assertEquals("https://mobileapp.example/promo/1", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun htmlIsShownWithoutLink() {
        // With no link and an empty title, the DATA_KEY HTML must reach loadDataWithBaseURL
        // unchanged.
        val webView = open(WebFragment.toolbarTitleKey to "", WebFragment.DATA_KEY to "<p>Halo</p>")
        assertEquals("<p>Halo</p>", shadowOf(webView).lastLoadDataWithBaseURL.data)
    }
}
