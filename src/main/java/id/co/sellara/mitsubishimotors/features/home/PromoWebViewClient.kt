/*
 * Intercepts every link in a HomeActivity web view, passing each non-null URL to openUrl and
 * onUrlClicked. It returns true so the web view never navigates by itself. After each page
 * finishes, it loads the URL returned by getBase64 into the stored web view.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.webkit.WebView
import android.webkit.WebViewClient
import unnamed.openUrl

class PromoWebViewClient(
    private val webView: WebView,
    private val activity: HomeActivity
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        webView.loadUrl(activity.getBase64())
        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {
            activity.openUrl(url)
            activity.onUrlClicked(url)
        }
        return true
    }
}
