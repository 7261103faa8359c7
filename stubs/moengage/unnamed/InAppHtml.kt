// Stand-ins for the MoEngage in-app module's HTML rendering that the mirror InAppHtmlView builds an HTML in-app with:
// the campaign's HTML payload (InAppPayload, an InAppCampaign with its HTML and assets), the web view and its client
// and JavaScript bridge, the builder of the campaign's asset files, the in-app remote settings and the dismiss action.
// The in-app module is absent (see InAppModule.kt): no asset is downloaded (a campaign with assets is not shown), the
// bridge offers nothing to the page.
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject
import java.io.File

/** An in-app campaign's payload as the in-app module hands it out: the campaign, its HTML and its assets. */
class InAppPayload(
    campaignId: String,
    campaignName: String,
    templateType: String,
    timeToLive: Long,
    payload: JSONObject,
    campaignContext: CampaignContext,
    inAppType: RenderMode,
    supportedOrientations: Set<ScreenOrientation>,
    val html: String,
    val assetsPayload: HtmlAssets?
) : InAppCampaign(campaignId, campaignName, templateType, timeToLive, payload, campaignContext, inAppType, supportedOrientations)

/** The files an HTML campaign loads: file name to URL. */
class HtmlAssets(private val urls: Map<String, String>) {
    fun getUrls(): Map<String, String> = urls
}

/** The screen an in-app view is built for. */
class DeviceDimensions(val width: Int, val height: Int) {
    override fun toString() = "DeviceDimensions(width=$width, height=$height)"
}

val ViewCreationMeta.deviceDimensions: DeviceDimensions get() = DeviceDimensions(screenWidth, screenHeight)

fun SdkUtils.isWebViewAvailable(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)

/** Keeps an HTML campaign's files: the campaign's folder; no asset is downloaded without the in-app module. */
class HtmlBuilder(private val context: Context, private val sdkInstance: SdkInstance) {
    fun buildHtml(campaignId: String): String = File(context.filesDir, "moengage/inapp/html/$campaignId").absolutePath

    fun downloadAssets(campaignId: String, urls: Map<String, String>): Int {
        sdkInstance.logger.log(2) { "InApp downloadAssets() : in-app module not available, $campaignId assets not downloaded" }
        return 0
    }
}

/** The in-app settings from MoEngage's remote config: the SDK's defaults. */
class InAppRemoteConfig(val isJavaScriptEnabled: Boolean)

object RemoteConfig {
    fun getConfig(): InAppRemoteConfig = InAppRemoteConfig(true)
}

class HtmlWebView(context: Context) : WebView(context)

class WebViewClientImpl(private val payload: InAppPayload) : WebViewClient()

/** The JavaScript interface an HTML campaign talks to: it offers nothing without the in-app module. */
class JsBridge(
    private val context: Context,
    private val payload: InAppPayload,
    private val inAppView: android.view.View?,
    private val sdkInstance: SdkInstance
)

/** Why an in-app is dismissed: by the user. */
object DismissReason {
    val DISMISS = Action("dismiss", JSONObject())
}
