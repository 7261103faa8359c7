// Stand-in for the MoEngage SDK's notification display settings (NotificationMetaConfig) that the mirror PushConfig
// holds: plain values with the SDK's defaults (one notification at a time in the drawer, back stack built on click,
// large icon shown).
package unnamed

class MetaConfig(
    val isMultipleNotificationInDrawerEnabled: Boolean,
    val isBuildingBackStackEnabled: Boolean,
    val isLargeIconDisplayEnabled: Boolean
) {
    override fun toString() = "MetaConfig(isMultipleNotificationInDrawerEnabled=$isMultipleNotificationInDrawerEnabled, " +
        "isBuildingBackStackEnabled=$isBuildingBackStackEnabled, isLargeIconDisplayEnabled=$isLargeIconDisplayEnabled)"

    companion object {
        fun createDefault() = MetaConfig(false, true, true)
    }
}

/** A push campaign's payload as the SDK reads it from a message: campaign id, the message data, expiry time, its tag. */
class StorageKey(
    val campaignId: String,
    val payload: android.os.Bundle,
    val expiryTime: Long,
    val features: NotificationFeatures = NotificationFeatures("")
)

/** The add-on settings of a push campaign: its inbox tag. */
class NotificationFeatures(val tag: String)

/**
 * Reads a stored push campaign back from its message data: campaign id (gcm_campaign_id), tag (gcm_msgtag) and the
 * expiry time stored with it (expiry_time, 0: none). The SDK's full payload parser (templates, actions) belongs to its
 * push module, which is not rebuilt.
 */
class PayloadBuilder(private val sdkInstance: SdkInstance) {
    fun parsePayload(payload: android.os.Bundle): StorageKey? {
        val campaignId = payload.getString("gcm_campaign_id") ?: return null
        return StorageKey(campaignId, payload, payload.getLong("expiry_time", 0L),
            NotificationFeatures(payload.getString("gcm_msgtag") ?: ""))
    }
}

/** The message data as one JSON object string. */
fun android.os.Bundle.getJsonString(): String {
    val json = org.json.JSONObject()
    for (key in keySet()) json.put(key, org.json.JSONObject.wrap(get(key)))
    return json.toString()
}

/** A stored push campaign's timestamp column is its expiry time. */
val CampaignMessage.expiryTime: Long get() = timestamp

/** The columns of the push campaign table, as the migration names them. */
internal val CampaignTableColumns.PROJECTION: Array<String> get() = projection
