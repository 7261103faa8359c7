/*
 * Chooses and shows in-app campaigns for one SDK instance. showGeneralInApp starts from the stored
 * general campaigns. showTriggeredInApp starts from the campaigns registered for an event and
 * keeps those whose trigger matches the event attributes plus app info. Both paths check
 * canShowInApp, let CampaignEvaluator pick one campaign, build a displayable payload through the
 * presenter and hand it to the view handler. The exception is a self-handled payload from an
 * event, which goes to the callback on the main thread instead. Exceptions in either path are
 * caught and logged, not thrown to the caller.
 */
package unnamed

import android.content.Context
import com.moengage.inapp.internal.InAppUtils
import org.json.JSONObject

internal class InAppViewBuilder(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {
    private val tag = "InApp_6.7.0_ViewBuilder"

    /**
     * The handler and presenter come from InAppCacheRegistry for this SDK instance and are fetched
     * once, at construction.
     */
    private val handler = InAppCacheRegistry.handlerFor(sdkInstance)
    private val presenter = InAppCacheRegistry.presenterFor(context, sdkInstance)

    /**
     * Adds the SDK version, platform, and app version code and name to the attribute JSON. Trigger
     * evaluation can then match on them as well as on event attributes. It changes the object
     * passed in.
     */
    private fun addAppInfo(jsonObject: JSONObject) {
        jsonObject.put("sdkVersion", SdkUtils.sdkVersion().toString())
        jsonObject.put("os", "ANDROID")
        val applicationMeta = AppInfoHelper.appInfo(context)
        jsonObject.run {
            put("appVersion", applicationMeta.versionCode.toString())
            put("appVersionName", applicationMeta.versionName)
        }
    }


    private fun buildCampaign(
        campaignPayload: StoredCampaign,
        inAppEventContext: InAppEventContext? = null
    ): InAppCampaign? {
        // A null current activity name is passed as an empty string. A null result means the
        // campaign can't be built, and both callers then return without showing anything.
        return presenter.buildPayload(
            campaignPayload,
            InAppModuleManager.getCurrentActivityName() ?: "",
            InAppCacheRegistry.storageFor(sdkInstance).contextMeta,
            SdkUtils.getTimezone(context),
            inAppEventContext
        )

    }

    private fun selectCampaign(eligibleCampaigns: List<StoredCampaign>): StoredCampaign? {
        // An empty list returns null without creating an evaluator.
        if (eligibleCampaigns.isEmpty()) return null
        return CampaignEvaluator(sdkInstance).getEligibleCampaign(
            eligibleCampaigns,
            presenter.capturedEvents,
            InAppCacheRegistry.storageFor(sdkInstance).contextMeta,
            context
        )
    }

    private fun sendSelfHandledCampaign(
        campaign: SelfHandledPayload,
        callback: MainThreadCallback
    ) {
        val payload = campaign.payload
        // A campaign without a payload reports null, also posted to the main thread.
        if (payload == null) {
            ThreadProvider.mainHandler.post {
                callback.onResult(null)
            }
            return
        }
        val selfHandledEnabled = SdkUtils.isSelfHandledEnabled(sdkInstance)
        val selfHandledCampaign = SelfHandledCampaign(payload, campaign.dismissInterval)
        val data = SelfHandledCampaignData(
            campaignData = CampaignData(campaign.campaignId, campaign.campaignName, campaign.campaignContext),
            accountMeta = sdkInstance.accountMeta(),
            campaign = selfHandledCampaign
        )
        ThreadProvider.mainHandler.post {
            callback.onResult(data)
        }
    }


    fun showGeneralInApp() {
        try {
            sdkInstance.logger.log {
                "$tag showGeneralInApp() : "
            }

            if (!InAppUtils.canShowInApp(context, sdkInstance))
                return

            InAppUtils.logCurrentInAppState(context, sdkInstance)

            val eligibleCampaigns = InAppCacheRegistry.storageFor(sdkInstance).generalCampaigns
            val suitableCampaign = selectCampaign(eligibleCampaigns) ?: return
            sdkInstance.logger.log {
                "$tag showGeneralInApp() : Suitable InApp $suitableCampaign"
            }

            val campaign = buildCampaign(suitableCampaign) ?: return

            handler.viewHandler.showInApp(context, suitableCampaign, campaign)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                "$tag showGeneralInApp() : "
            }
        }
    }

    fun showTriggeredInApp(event: Event, callback: MainThreadCallback?) {
        try {
            sdkInstance.logger.log {
                "$tag showTriggeredInApp() : "
            }

            if (!InAppUtils.canShowInApp(context, sdkInstance))
                return

            InAppUtils.logCurrentInAppState(context, sdkInstance)

            val storageCampaigns = presenter.getCampaignsForEvent(event.name)
            val meta = JsonUtils.toJson(event.attributes)
            addAppInfo(meta)

            // A campaign with no trigger is dropped. Otherwise its trigger is evaluated against
            // meta, which holds the event attributes plus the added app info. A new evaluator is
            // made for each campaign.
            val eligibleCampaigns = storageCampaigns.filter { campaign ->
                campaign.campaignMeta.trigger?.run {
                    CampaignEvaluator(sdkInstance).evaluateTrigger(this, meta)
                } ?: false
            }

            val suitableCampaign = selectCampaign(eligibleCampaigns) ?: return
            sdkInstance.logger.log {
                "$tag showTriggeredInApp() : suitable campaign: $suitableCampaign"
            }

            // The event context carries the event name, the attributes converted again with
            // toJson, and the current time.
            val inAppCampaign = buildCampaign(
                suitableCampaign,
                inAppEventContext = InAppEventContext(event.name, JsonUtils.toJson(event.attributes), TimeUtils.now())
            ) ?: return

            // A self-handled payload is not passed to the view handler, and when callback is null
            // it is dropped without notice.
            if (inAppCampaign.templateType == "SELF_HANDLED") {
                if (callback != null) {
                    sendSelfHandledCampaign(inAppCampaign as SelfHandledPayload, callback)
                }
            } else
                handler.viewHandler.showInApp(context, suitableCampaign, inAppCampaign)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                "$tag showTriggeredInApp() : "
            }
        }
    }
}
