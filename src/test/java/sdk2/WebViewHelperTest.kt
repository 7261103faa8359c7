package sdk2

import android.app.Application
import android.webkit.JavascriptInterface
import com.solrelio.weblink.core.WLVersionInfo
import com.solrelio.weblink.sdk.webview.WLWebViewHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        assertEquals(WLVersionInfo.VERSION, method.invoke(WLWebViewHelper.JSHelper(null, null)))
    }
}
