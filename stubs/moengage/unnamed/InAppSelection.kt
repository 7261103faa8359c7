// Stand-ins for the MoEngage in-app module's campaign selection and jobs that the mirrors InAppViewBuilder and
// InAppTaskFactory call: the evaluator that picks the campaign to show, the context of a triggering event, a
// self-handled campaign's payload, the fetch of campaign meta from MoEngage's servers, the test in-app, campaign state
// updates. The in-app module is absent (see InAppModule.kt): no campaign is stored or fetched, none is eligible, these
// calls are logged.
package unnamed

import android.content.Context
import org.json.JSONObject
import java.util.TimeZone

/** The event an in-app is triggered by: its name, attributes and time. */
class InAppEventContext(val eventName: String, val attributes: JSONObject, val time: Long)

class CampaignEvaluator(private val sdkInstance: SdkInstance) {
    /** The campaign to show of the given ones: none, without the in-app module. */
    fun getEligibleCampaign(
        campaigns: List<StoredCampaign>,
        capturedEvents: Set<String>,
        contextMeta: Set<String>,
        context: Context
    ): StoredCampaign? {
        sdkInstance.logger.log(3) { "InApp getEligibleCampaign() : in-app module not available, none of ${campaigns.size}" }
        return null
    }

    /** Whether an event matches a campaign's trigger: never, without the in-app module. */
    fun evaluateTrigger(trigger: Trigger, attributes: JSONObject): Boolean = false
}

/** A self-handled campaign as the in-app module hands it out: identity, payload and dismiss interval. */
class SelfHandledPayload(
    val campaignId: String,
    val campaignName: String,
    val campaignContext: CampaignContext,
    val payload: String?,
    val dismissInterval: Long
)

fun SdkUtils.getTimezone(context: Context): String = TimeZone.getDefault().id

/** Whether self-handled in-apps are enabled for an instance: the SDK's default (yes). */
fun SdkUtils.isSelfHandledEnabled(sdkInstance: SdkInstance): Boolean = true

/** Fetches the campaign meta from MoEngage's servers: no server is called (see InAppApi.kt). */
class InAppMetaFetcher(private val context: Context, private val sdkInstance: SdkInstance) {
    fun fetch() {
        sdkInstance.logger.log(3) { "InApp fetch() : in-app module not available, nothing fetched" }
    }
}

/** Shows the test in-app of a campaign: not shown, without the in-app module. */
class TestInAppHandler(private val context: Context, private val sdkInstance: SdkInstance, private val campaignId: String) {
    fun show() {
        sdkInstance.logger.log(2) { "InApp show() : in-app module not available, test campaign $campaignId not shown" }
    }
}

enum class CampaignUpdateType { SHOWN, CLICKED }

/** Updates a stored campaign's show state: none is stored, it is logged. */
class CampaignStateUpdater(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val updateType: CampaignUpdateType,
    private val campaignId: String,
    private val isSelfHandled: Boolean
) {
    fun update() {
        sdkInstance.logger.log(3) { "InApp update() : no stored campaign $campaignId, $updateType" }
    }
}
