// Stand-ins for the MoEngage in-app module's campaign records that the mirror copies DataReader, CampaignMapper and
// InAppDatabaseMigrationHelper read and write: the stored row of a campaign (InAppV3Record, columns InAppV3Columns), the
// campaign built from it (StoredCampaign) and the parsed campaign JSON (CampaignMeta and its parts). Plain values.
package unnamed

import org.json.JSONObject

/** One row of the INAPP_V3 table; id -1 before insertion. */
class InAppV3Record(
    val id: Long,
    val campaignId: String,
    val type: String,
    val status: String,
    val templateType: String,
    val state: CampaignState,
    val priority: Long,
    val lastUpdatedTime: Long,
    val deletionTime: Long,
    val lastReceivedTime: Long,
    val campaignMeta: String
)

/** The INAPP_V3 columns, in the order DataReader.readEntity reads them. */
object InAppV3Columns {
    val columns: Array<String> = arrayOf(
        "_id", "campaign_id", "type", "status", "state", "priority", "last_updated_time", "template_type",
        "deletion_time", "last_received_time", "campaign_meta"
    )
}

/** A stored in-app campaign: its status, template, parsed meta and show state. */
class StoredCampaign(
    val campaignId: String,
    val status: String,
    val templateType: String,
    val campaignMeta: CampaignMeta,
    val campaignState: CampaignState
)

class CampaignMeta(
    val campaignId: String,
    val campaignName: String,
    val expiryTime: Long,
    val updatedTime: Long,
    val display: Display,
    val templateType: String,
    val delivery: Delivery,
    val trigger: Trigger?,
    val context: CampaignContext?,
    val renderMode: RenderMode?,
    val orientations: Set<ScreenOrientation>?,
    val inAppType: PushOptInType
)

class Delivery(val priority: Long, val frequency: Frequency)

class Frequency(val ignoreGlobalDelay: Boolean, val capping: Long, val delay: Long)

class Display(val rules: DisplayRules)

class DisplayRules(val screenName: String?, val contexts: Set<String>)

class Trigger(val primary: Condition)

class Condition(val actionName: String, val attributes: JSONObject?)

object JsonUtils {
    /** The object's top-level keys and values. */
    fun jsonToMap(json: JSONObject): Map<String, Any> = json.keys().asSequence().associateWith { json.get(it) }

    /** A copy of the object (its top-level keys). */
    fun toJson(json: JSONObject): JSONObject = JSONObject(json, json.keys().asSequence().toList().toTypedArray())
}
