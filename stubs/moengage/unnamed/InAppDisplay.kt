// Stand-ins for the MoEngage in-app module's display side that the mirrors InAppManager, InAppModuleManager,
// InAppConfigChangeHandler and InAppViewBuilder call, plus the joins their calls need: the in-app module logs through
// the SDK's logger (InAppLogger = AppLogger) and registers for app-background events with the listener registry
// (ActivityLifecycleHandler = ListenerRegistry). The in-app module is absent (see InAppModule.kt): no view is built,
// showing or re-displaying an in-app is logged and shows nothing.
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View

typealias InAppLogger = AppLogger

internal typealias ActivityLifecycleHandler = ListenerRegistry

/** A campaign's fetch meta, as the in-app handler is asked for its payload (InAppPayload, InAppHtml.kt). */
class InAppV2Meta

/** The in-app settings of an instance: the SDK's defaults (in-app enabled). */
class ModuleConfig(val isEnabled: Boolean)

val InitConfig.moduleConfig: ModuleConfig get() = ModuleConfig(true)

fun InitConfig.isInAppEnabled(): Boolean = moduleConfig.isEnabled

/** The screen the in-app storage was last told of: its name and hash code (-1: none). */
class ScreenData(val screenName: String?, val screenHashCode: Int)

/** Builds, adds and re-shows in-app views: without the in-app module no view is built. */
class ViewHandler(private val sdkInstance: SdkInstance) {
    fun onOrientationChanged(campaign: InAppCampaign) {
        sdkInstance.logger.log(5) { "InApp onOrientationChanged() : ${campaign.campaignId}" }
    }

    fun prepareForReshow(campaignId: String) {
        sdkInstance.logger.log(5) { "InApp prepareForReshow() : $campaignId" }
    }

    fun createInAppView(campaign: InAppCampaign, viewCreationMeta: ViewCreationMeta): View? {
        sdkInstance.logger.log(2) { "InApp createInAppView() : in-app module not available, ${campaign.campaignId} not built" }
        return null
    }

    fun showInApp(context: Context, campaign: StoredCampaign, inAppCampaign: InAppCampaign) {
        sdkInstance.logger.log(2) { "InApp showInApp() : in-app module not available, ${campaign.campaignId} not shown" }
    }

    fun addInAppView(activity: Activity, view: View, campaign: InAppCampaign, bypass: Boolean) {
        sdkInstance.logger.log(2) { "InApp addInAppView() : in-app module not available, ${campaign.campaignId} not shown" }
    }
}

/** Re-displays the last in-app after a rotation: logged, nothing shown. */
object InAppDisplayHelper {
    fun redisplayInApp(activity: Activity, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(2) { "InApp redisplayInApp() : in-app module not available, nothing shown" }
    }
}

/** The instance an activity's in-app belongs to: the default instance (SdkManager.currentInstance). */
object SdkInstanceManager {
    fun get(activityClass: String): SdkInstance? = SdkManager.currentInstance()
}

/** What the instance knows of the app's screens: the current activity's class name. */
class ScreenState {
    fun getCurrentActivityClass(): String? = InAppModuleManager.getCurrentActivityName()
}

val SdkInstance.appConfig: ScreenState get() = ScreenState()
