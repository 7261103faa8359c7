// Stand-in for the MoEngage in-app module's controller that the mirror InAppCacheRegistry keeps one of
// per SDK instance. The in-app module is not part of the app (see unnamed/InAppModule.kt): campaigns handed to it are
// logged and not shown; the campaign events it is told of (time, reason) are kept in memory.
package com.moengage.inapp.internal

import unnamed.InAppCampaign
import unnamed.SdkInstance
import java.util.concurrent.CopyOnWriteArrayList

class InAppController(private val sdkInstance: SdkInstance) {
    /** The events logged so far: campaign id, time and reason. */
    val events = CopyOnWriteArrayList<Triple<String, Long, String>>()

    fun logEvent(campaign: InAppCampaign, time: Long, reason: String) {
        events.add(Triple(campaign.campaignId, time, reason))
        sdkInstance.logger.log(3) { "InApp logEvent() : ${campaign.campaignId} $reason" }
    }

    /** Uploads the in-app statistics: no server is called (see unnamed/InAppApi.kt). */
    fun uploadStats(context: android.content.Context) {
        sdkInstance.logger.log(3) { "InApp uploadStats() : ${events.size} events kept, nothing sent" }
    }

    fun process(campaign: InAppCampaign) {
        sdkInstance.logger.log(2) { "InApp process() : in-app module not available, ${campaign.campaignId} not shown" }
    }
}
