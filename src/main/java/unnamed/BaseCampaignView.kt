/*
 * Base for campaign views holding the activity and payload; logPayload records a payload event
 * with the current time and reason.
 */
package unnamed

import android.app.Activity

internal abstract class BaseCampaignView(
    open val activity: Activity,
    open val campaignPayload: InAppCampaign,
    viewCreationMeta: ViewCreationMeta
) {

    fun logPayload(payload: InAppCampaign, reason: String, sdkInstance: SdkInstance) {
        InAppCacheRegistry.controllerFor(sdkInstance).logEvent(payload, Clock.now(), reason)
    }

}
