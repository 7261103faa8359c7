/*
 * Converts in-app campaign records and stats records between model objects and database rows.
 * Writes build ContentValues keyed by column name, and reads take values from a Cursor by fixed
 * column index, so the index order in readEntity and readStat must match the queried projection.
 * The campaign_meta and payload columns pass through EncryptedStorageUtils on both write and read,
 * and campaign state is stored as JSON text produced and parsed by CampaignMapper.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import unnamed.EncryptedStorageUtils.decryptIfEnabled
import unnamed.EncryptedStorageUtils.encryptIfEnabledWithCipher
import org.json.JSONObject

@Instrumented
class DataReader(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {


    fun toContentValues(entity: InAppV3Record): ContentValues {
        val contentValues = ContentValues()

        // An id of -1 marks a record with no row yet, so _id is left out of the values.
        if (entity.id != -1L) {
            contentValues.put("_id", entity.id)
        }
        contentValues.put("campaign_id", entity.campaignId)
        contentValues.put("type", entity.type)
        contentValues.put("status", entity.status)
        // State is stored as a JSON string; readEntity parses it back from column 4.
        contentValues.put("state", JSONObjectInstrumentation.toString(CampaignMapper().stateToJson(entity.state)))
        contentValues.put("priority", entity.priority)
        contentValues.put("last_updated_time", entity.lastUpdatedTime)
        contentValues.put("template_type", entity.templateType)
        contentValues.put("deletion_time", entity.deletionTime)
        contentValues.put("last_received_time", entity.lastReceivedTime)
        contentValues.put(
            "campaign_meta",
            encryptIfEnabledWithCipher(context, sdkInstance, entity.campaignMeta)
        )
        return contentValues
    }

    /**
     * Collects column 0 of every row as a string; duplicate values collapse into one entry, and a
     * null or empty cursor yields an empty set. The caller keeps ownership of the cursor.
     */
    fun readIds(cursor: Cursor?): MutableSet<String> {
        val ids = mutableSetOf<String>()
        if (cursor == null || cursor.moveToFirst().not()) {
            return ids
        }

        do {
            ids.add(cursor.getString(0))
        } while (cursor.moveToNext())
        return ids
    }

    fun stateToContentValues(state: CampaignState): ContentValues {
        return ContentValues().also {
            val json = CampaignMapper().stateToJson(state)
            it.put("state", JSONObjectInstrumentation.toString(json))
        }
    }

    fun statusToContentValues(status: String): ContentValues {
        return ContentValues().also {
            it.put("status", status)
        }
    }


    /**
     * Walks the cursor from its first row, building one record per row with readEntity; a null or
     * empty cursor returns an empty list.
     */
    fun readEntities(cursor: Cursor?): List<InAppV3Record> {
        if (cursor == null || cursor.moveToFirst().not()) {
            return emptyList()
        }
        val entities = mutableListOf<InAppV3Record>()
        do {
            val entity = readEntity(cursor)
            entities.add(entity)
        } while (cursor.moveToNext())
        return entities
    }

    /**
     * Constructor argument order differs from column order: column 7, the template type, goes
     * fifth and becomes an empty string when null, while column 4 holds the state JSON. Column 10
     * is decrypted before use.
     */
    fun readEntity(cursor: Cursor): InAppV3Record {
        return InAppV3Record(
            cursor.getLong(0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(7).orEmpty(),
            CampaignMapper().parseCampaignState(JSONObject(cursor.getString(4))),
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getLong(8),
            cursor.getLong(9),
            decryptIfEnabled(context, sdkInstance, cursor.getString(10))
        )
    }

    /**
     * The payload in column 3 is decrypted and then parsed, so text that is not valid JSON makes
     * the JSONObject constructor throw.
     */
    fun readStat(cursor: Cursor): InAppStatsRecord {
        return InAppStatsRecord(
            id = cursor.getLong(0),
            timestamp = cursor.getLong(1),
            requestId = cursor.getString(2),
            statsJson = JSONObject(decryptIfEnabled(context, sdkInstance, cursor.getString(3)))
        )
    }
    /**
     * Same -1 rule for _id as toContentValues; the stats JSON is turned into text first and then
     * encrypted into the payload column.
     */
    fun statToContentValues(stat: InAppStatsRecord): ContentValues {
        return ContentValues().also {
            if (stat.id != -1L) {
                it.put("_id", stat.id)
            }
            it.put("timestamp", stat.timestamp)
            it.put("request_id", stat.requestId)
            it.put(
                "payload",
                encryptIfEnabledWithCipher(
                    context,
                    sdkInstance,
                    JSONObjectInstrumentation.toString(stat.statsJson)
                )
            )
        }
    }

}
