// Stand-ins for the MoEngage SDK's in-app data holders that the SDK mirror copies in unnamed build on: plain values,
// with the members the copies read.
package unnamed

import org.json.JSONObject

/** Base of the data handed to in-app callbacks: the account it belongs to. */
open class AccountMetaBase(val accountMeta: AccountMeta)

/** A campaign's identity as handed to in-app callbacks. */
class CampaignData(val campaignId: String, val campaignName: String, val campaignContext: CampaignContext) {
    override fun toString() = "CampaignData(campaignId='$campaignId', campaignName='$campaignName', campaignContext=$campaignContext)"
}

/** A campaign's tracking context: the formatted campaign id and the attributes sent with its events. */
class CampaignContext(val formattedCampaignId: String, val attributes: JSONObject) {
    constructor(cid: String, context: JSONObject, attrMap: Map<String, Any>) : this(cid, context)

    override fun toString() = "CampaignContext(formattedCampaignId='$formattedCampaignId', attributes=$attributes)"
}

/** Marks classes that the SDK opens for mocking in debug builds; no effect here. */
@Target(AnnotationTarget.CLASS)
annotation class OpenClassOnDebug
