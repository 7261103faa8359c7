package unnamed

import org.json.JSONObject

/**
 * The base class containing the basic InApp campaign details
 *
 * @param campaignId : The campaign identifier
 * @param campaignName : The campaign name
 * @param templateType : The type of InApp Template
 * @param timeToLive : The time until the campaign should be kept for display triggers
 * @param payload : The campaign payload
 */
@OpenClassOnDebug
open class InAppCampaign(
    val campaignId: String,
    val campaignName: String,
    val templateType: String,
    val timeToLive: Long,
    payload: JSONObject,
    val campaignContext: CampaignContext,
    val inAppType: RenderMode,
    val supportedOrientations: Set<ScreenOrientation>,
)
