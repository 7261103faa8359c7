// Stand-ins for the MoEngage in-app module's parts that the mirror InAppCacheRegistry caches per SDK instance (handler,
// storage, presenter with its renderer) and that its callers (MoEInAppHelper, PayloadSender, BaseCampaignView) reach
// through it. The in-app module (campaign selection and rendering) is not part of the app, as in an app built without
// it: asking to show an in-app logs that the module is absent and shows nothing.
package unnamed

import android.content.Context
import com.moengage.inapp.internal.InAppController

/** The in-app campaigns cached for an instance: none, without the in-app module; the last screen it was told of. */
class InAppStorage {
    /** The app's current contexts, and the stored campaigns that are not event-triggered: none. */
    val contextMeta: Set<String> = emptySet()
    val generalCampaigns: List<StoredCampaign> = emptyList()

    @Volatile
    var lastScreenData: ScreenData? = null

    fun update(screenData: ScreenData) {
        lastScreenData = screenData
    }

    /** Whether building an HTML in-app view failed. */
    @Volatile
    var htmlViewCreationFailed = false
        private set

    fun setHtmlViewCreationFailed(failed: Boolean) {
        htmlViewCreationFailed = failed
    }
}

class InAppHandler(private val sdkInstance: SdkInstance) {
    internal fun getController(): InAppController = InAppCacheRegistry.controllerFor(sdkInstance)

    fun showInApp(context: Context) {
        sdkInstance.logger.log(2) { "InApp showInApp() : in-app module not available, nothing shown" }
    }

    /** Draws and re-draws in-app views: nothing, without the in-app module. */
    val viewHandler: ViewHandler by lazy { ViewHandler(sdkInstance) }

    fun onAppBackground(context: Context) {
        sdkInstance.logger.log(5) { "InApp onAppBackground() : in-app module not available" }
    }
}

/** Draws campaigns: nothing is drawn without the in-app module. */
class ViewRenderer(private val context: Context, private val dataHandler: SdkDataManager, private val sdkInstance: SdkInstance)

internal class InAppPresenter(
    private val renderer: ViewRenderer,
    private val repository: InAppRepositoryImpl,
    private val sdkInstance: SdkInstance
) {
    /** The events that trigger campaigns: none, without the in-app module. */
    val capturedEvents: Set<String> = emptySet()

    fun getCampaignsForEvent(eventName: String): List<StoredCampaign> = emptyList()

    /** Builds the campaign to show from a stored one: none is built without the in-app module. */
    fun buildPayload(
        campaign: StoredCampaign,
        activityName: String,
        contextMeta: Set<String>,
        timezone: String,
        inAppEventContext: InAppEventContext?
    ): InAppCampaign? {
        sdkInstance.logger.log(2) { "InApp buildPayload() : in-app module not available, ${campaign.campaignId} not built" }
        return null
    }
}

/** What an in-app view is built for: the screen size and status bar height. */
class ViewCreationMeta(val screenWidth: Int, val screenHeight: Int, val statusBarHeight: Int)

object Clock {
    fun now(): Long = System.currentTimeMillis()
}

/** An instance's data and its device authorization, as the in-app parts are given them. */
object InstanceProvider {
    private val authorizationHandlers = java.util.concurrent.ConcurrentHashMap<String, SdkAuthorizationHandler>()

    fun getDataHandler(context: Context, sdkInstance: SdkInstance) = DataManagerProvider.getDataManager(context, sdkInstance)

    fun getSdkController(context: Context, sdkInstance: SdkInstance): SdkAuthorizationHandler =
        authorizationHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) { SdkAuthorizationHandler(context.applicationContext, sdkInstance) }
}
