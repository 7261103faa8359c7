/*
 * Builds a full-screen HTML in-app campaign view backed by a WebView. createInAppView runs off the
 * main thread: it checks that a WebView can be used, makes sure every asset URL was downloaded,
 * and then builds a RelativeLayout placed below the status bar. The WebView itself is created and
 * filled on the UI thread and loaded from the campaign's local asset directory. The layout takes
 * focus so it can catch the back key, which dismisses the campaign through the action handler. If
 * building the WebView fails, the failure is recorded in the in-app cache storage.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.core.view.ViewCompat

internal class InAppHtmlView(
    activity: Activity,
    private val sdkInstance: SdkInstance,
    private val payload: InAppPayload,
    viewCreationMeta: ViewCreationMeta
) : BaseCampaignView(activity, payload, viewCreationMeta) {
    private val tag = "InApp_6.7.0_HtmlViewEngine"
    private val statusBarHeight: Int = viewCreationMeta.statusBarHeight
    private val deviceDimensions: DeviceDimensions = viewCreationMeta.deviceDimensions
    /**
     * Set only after the assets succeed and the layout is built, so it stays null when creation
     * stops early.
     */
    private var inAppView: View? = null

    @WorkerThread
    internal fun createInAppView(): View? {
        sdkInstance.logger.log { "$tag createInApp() : " +"Will try to create in-app view for campaign-id: ${payload.campaignId}" }
        sdkInstance.logger.log {
            "$tag createInApp() : Device Dimensions: $deviceDimensions, status bar height: $statusBarHeight"
        }
        val applicationContext = activity.applicationContext
        // Returns null without building anything when the platform WebView is missing or disabled.
        if (!SdkUtils.isWebViewAvailable(applicationContext)) {
            sdkInstance.logger.log {
                "$tag createInApp() : Web-view cannot be used, either does not exist or is disabled."
            }
            return null
        }
        // A failed download leaves inAppView null, so the caller gets null just as when no WebView
        // is available.
        if (downloadAssets()){
            inAppView = createLayout()
        }
        return inAppView
    }

    private fun createLayout(): View {
        val mainLayout = RelativeLayout(activity)
        mainLayout.id = 20001
        // The width comes from the device dimensions, and the top margin equal to the status bar
        // height keeps the content below the status bar.
        val params = RelativeLayout.LayoutParams(deviceDimensions.width, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.setMargins(0, statusBarHeight, 0, 0)
        mainLayout.layoutParams = params
        // buildHtml returns the local directory path for this campaign, which becomes the
        // WebView's base URL.
        val assetsPath = HtmlBuilder(activity, sdkInstance).buildHtml(payload.campaignId)
        loadHtml(mainLayout, assetsPath)
        setUpFocusListeners(mainLayout)
        return mainLayout
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    @MainThread
    private fun loadHtml(containerLayout: ViewGroup, assetsPath: String) {
        // WebView objects must be created and touched on the UI thread, and createInAppView runs
        // on a worker, so setup is posted there.
        activity.runOnUiThread {
            setUpWebView(assetsPath, containerLayout)
        }
    }

    private fun dismissInApp() {
        // Does nothing until inAppView has been set. The action handler receives the view, a
        // DISMISS action and the campaign payload.
        this.inAppView?.let {
            com.moengage.inapp.internal.ActionHandler(activity, sdkInstance).onActionPerformed(
                it,
                DismissAction(DismissReason.DISMISS, -1), payload
            )
        }
    }

    /**
     * A campaign with no assets payload counts as success. Otherwise every URL must download, e.g.
     * 3 URLs with 2 downloaded gives false and logs a file download failure.
     */
    private fun downloadAssets(): Boolean = payload.assetsPayload?.let { assetsPayload ->
        val urls = assetsPayload.getUrls()
        val htmlBuilder = HtmlBuilder(activity, sdkInstance)
        val downloadCount = htmlBuilder.downloadAssets(payload.campaignId, urls)
        if (downloadCount != urls.size) {
            logPayload(campaignPayload, "IMP_FILE_DWNLD_FLR", sdkInstance)
            sdkInstance.logger.log(1) { "$tag downloadAssets() : Assets download failed, cannot show inapp." }
            return@let false
        }
        true
    } ?: true

    private fun buildBaseUrl(path: String): String {
        return "file://$path/"
    }

    private fun setUpFocusListeners(layoutView: View) {
        // The layout has to be focusable and hold focus to receive key events, or onKey would
        // never see the back key.
        layoutView.isClickable = true
        layoutView.isFocusable = true
        layoutView.isFocusableInTouchMode = true
        layoutView.requestFocus()
        layoutView.setOnFocusChangeListener { view, hasFocus -> onFocusChange(view, hasFocus) }
        layoutView.setOnKeyListener { view, keyCode, event -> onKey(view, keyCode, event) }
    }

    private fun onFocusChange(view: View, hasFocus: Boolean) {
        // Logs only the view ids and focus state, along with the focused child if there is one.
        sdkInstance.logger.log {
            val focusedChild: View? = view.findFocus()
            "$tag onFocusChanged() : ${view.id} : $hasFocus ${focusedChild?.id}"
        }
    }

    private fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        return try {
            sdkInstance.logger.log { "$tag inAppView() : onKey() : $keyCode ${event.action}" }
            // Only the down event of the back key is consumed and dismisses. The matching up event
            // and all other keys return false so they propagate.
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                sdkInstance.logger.log { "$tag handleBackPress() : on back button pressed" }
                dismissInApp()
                return true
            }
            false
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag onKey() : " }
            false
        }
    }

    private fun setUpWebView(assetsPath: String, containerLayout: ViewGroup) {
        try {
            val tag = this.tag
            sdkInstance.logger.log { "$tag setUpWebView() : will create web view." }
            val webView = HtmlWebView(activity)
            webView.id = ViewCompat.generateViewId()
            val webSettings: WebSettings = webView.getSettings()
            // Whether JavaScript runs depends on remote configuration, and file access is enabled
            // so downloaded local assets can load.
            webSettings.javaScriptEnabled = RemoteConfig.getConfig().isJavaScriptEnabled
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            webSettings.displayZoomControls = false
            webSettings.domStorageEnabled = true
            webSettings.allowFileAccess = true
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            webView.webViewClient = WebViewClientImpl(payload)
            // The bridge is exposed to the page's JavaScript under the name "moengageInternal",
            // and it receives inAppView as it is at this moment.
            val jsBridge = JsBridge(activity, payload, inAppView, sdkInstance)
            webView.addJavascriptInterface(jsBridge, "moengageInternal")
            // The campaign's HTML string is loaded with the local asset directory as its base, so
            // its assets come from the downloaded files.
            webView.loadDataWithBaseURL(
                buildBaseUrl(assetsPath),
                payload.html,
                "text/html",
                "utf-8",
                null
            )
            webView.layoutParams = params
            webView.setBackgroundColor(Color.TRANSPARENT)
            containerLayout.addView(webView)
        } catch (t: Throwable) {
            val tag = this.tag+ " createWebView() : "
            AppLogger.log(1, t) { tag }
            InAppCacheRegistry.storageFor(sdkInstance)
                .setHtmlViewCreationFailed(true)
        }
    }
}
