/*
 * Converts push campaign data between objects and database rows. It builds ContentValues for
 * writes, reads Cursor rows back into CampaignMessage or StorageKey, and flattens JSON payloads
 * into Bundles. Payload columns pass through EncryptedStorageUtils on both write and read.
 * Failures while reading are logged and give null rather than an exception.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

internal class PushMarshallingHelper(private val context: Context, val sdkInstance: SdkInstance) {

    /**
     * Prefix for each log message from this class.
     */
    private val tag = "PushBase_6.8.1_MarshallingHelper"

    /**
     * Values for a row that pairs a campaign id with its ttl.
     */
    fun buildTtlValues(campaignId: String, ttl: Long): ContentValues {
        val values = ContentValues()
        values.put("campaign_id", campaignId)
        values.put("ttl", ttl)
        return values
    }

    fun buildClickedValues(isClicked: Boolean): ContentValues {
        val values = ContentValues()
        values.put("msgclicked", isClicked)
        return values
    }

    fun buildTemplateCampaignValues(templateCampaignEntity: CampaignMessage): ContentValues {
        val values = ContentValues()
        // An id of -1 leaves _id out of the values, so the write does not set it.
        if (templateCampaignEntity.id != -1L) {
            values.put("_id", templateCampaignEntity.id)
        }
        values.put("campaign_payload", EncryptedStorageUtils.encryptIfEnabledWithCipher(context, sdkInstance, templateCampaignEntity.payload))
        values.put("expiry_time", templateCampaignEntity.expiryTime)
        values.put("campaign_id", templateCampaignEntity.campaignId)
        return values
    }

    fun cursorToTemplateCampaignEntity(cursor: Cursor): CampaignMessage? {
        return try {
            // Reads by fixed position: 0 id, 1 campaign id, 2 payload, 3 expiry time. The query
            // must select the columns in that order.
            val id = cursor.getLong(0)
            val campId = cursor.getString(1)
            val expiryTime = cursor.getLong(3)
            val templatePayload = EncryptedStorageUtils.decryptIfEnabled(context,sdkInstance,cursor.getString(2))
            CampaignMessage(id, campId, expiryTime, templatePayload)
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                1, e, {
                    "${tag} cursorToTemplateCampaignEntity(): "
                })
            null
        }
    }

    /**
     * Builds a new inbox row with id -1 and 0 in the third field. The received time is read from
     * the payload's MOE_MSG_RECEIVED_TIME key.
     */
    fun notificationPayloadToInboxEntity(campaignPayload: StorageKey): InboxEntity = InboxEntity(
        -1,
        campaignPayload.campaignId,
        0,
        campaignPayload.features.tag,
        campaignPayload.payload.getLong("MOE_MSG_RECEIVED_TIME"),
        campaignPayload.expiryTime,
        campaignPayload.payload.getJsonString()
    )

    fun jsonToBundle(jsonObject: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            val iterator = jsonObject.keys()
            var key: String
            while (iterator.hasNext()) {
                key = iterator.next()
                // The branch taken depends on how JSONObject parsed the value. For example, 5
                // arrives as Int and goes to putInt, while 5.0 arrives as Double and goes to
                // putDouble.
                val value = jsonObject[key]
                if (value is String) {
                    bundle.putString(key, value)
                } else if (value is Int) {
                    bundle.putInt(key, value)
                } else if (value is Boolean) {
                    bundle.putBoolean(key, value)
                } else if (value is Double) {
                    bundle.putDouble(key, value)
                } else if (value is Float) {
                    bundle.putFloat(key, value)
                } else if (value is Long) {
                    bundle.putLong(key, value)
                } else if (value is JSONObject) {
                    jsonToBundle(value)
                }
            }
        } catch (e: JSONException) {
            Logger.print(
                1, e, {
                    "${tag} jsonToBundle() : "
                })
        }
        return bundle
    }

    fun cursorToNotificationPayload(cursor: Cursor): StorageKey? {
        try {
            // Finds the payload column by name, so column order does not matter here, unlike in
            // cursorToTemplateCampaignEntity.
            val index = cursor.getColumnIndex("campaign_payload")
            if (index != -1) {

                // Decrypts the stored string, parses it as JSON, flattens it into a Bundle, and
                // lets PayloadBuilder turn that into a StorageKey.
                return PayloadBuilder(sdkInstance).parsePayload(
                    jsonToBundle(JSONObject(EncryptedStorageUtils.decryptIfEnabled(context,sdkInstance,cursor.getString(index))))
                )
            }
        } catch (e: Exception) {
            Logger.print(1, e, {
                "${tag} notificationBundleFromCursor() : "
            })
        }
        // Reached when the column is missing or when decrypting or parsing throws.
        return null
    }
}
