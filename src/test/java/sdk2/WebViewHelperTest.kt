/*
 * Checks the JavaScript bridge and the URL handling that WLWebViewHelper provides for a web view,
 * using reflection and a Robolectric activity.
 */
package sdk2

import android.app.Activity
import android.app.Application
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.solrelio.weblink.core.WLVersionInfo
import com.solrelio.weblink.sdk.webview.WLWebViewHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The "WebLinkHost" bridge object that WLWebViewHelper injects into a web view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewHelperTest {
    @Test
    fun bridgeAnswersThePageScriptsVersionCall() {
        // WebLink.info.getVersion() of the injected script calls WebLinkHost.getWebLinkVersion()
        val method = WLWebViewHelper.JSHelper::class.java.getMethod("getWebLinkVersion")
        assertTrue(method.isAnnotationPresent(JavascriptInterface::class.java))
        // A helper built with two null arguments still answers with the library's version
        // constant, so this call needs neither of them.
        assertEquals(WLVersionInfo.VERSION, method.invoke(WLWebViewHelper.JSHelper(null, null)))
    }

    @Test
    fun pageWindowCloseFinishesItsActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)

        // The close URL is handled by finishing the activity that owns the web view.
        WLWebViewHelper.WLWebViewClient().shouldOverrideUrlLoading(webView, "wlclose://")

        assertTrue(activity.isFinishing)
        // No URL was loaded, which shows the close URL was consumed instead of being loaded into
        // the view.
        assertNull(shadowOf(webView).lastLoadedUrl)
    }
}
