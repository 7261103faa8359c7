/*
 * Copies push campaign rows from an unencrypted database into an encrypted one. migrate handles
 * the repost-campaign table first, then the campaign list table. Each step reads every row through
 * the unencrypted adapter, rebuilds the values with the helper bound to the encrypted instance,
 * and inserts them through the encrypted adapter. Each table has its own try block, so a failure
 * in the first table still lets the second run. All messages go to the encrypted instance's
 * logger.
 */
package unnamed

import android.content.Context
import android.database.Cursor

internal class DatabaseMigrationHelper(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: SdkDatabaseManager,
    private val encryptedDbAdapter: SdkDatabaseManager
) {
    private val tag = "PushBase_6.8.1_DatabaseMigrationHelper"
    /**
     * The unencrypted helper turns source rows into entities; the encrypted helper builds the
     * values written to the target.
     */
    private val unencryptedDbHelper: PushMarshallingHelper = PushMarshallingHelper(context, unencryptedSdkInstance)
    private val encryptedDbHelper: PushMarshallingHelper = PushMarshallingHelper(context, encryptedSdkInstance)

    fun migrate() {
        migratePushRepostCampaignsTable()
        migrateCampaignListTable()
    }

    private fun migrateCampaignListTable() {
        var cursor: Cursor? = null

        try {
            encryptedSdkInstance.logger.print { "$tag migrateCampaignListTable() : will migrate data" }
            cursor = unencryptedDbAdapter.queryTable(
                "CAMPAIGNLIST",
                QueryParams(CampaignColumns.columns, null)
            )
            // If moveToFirst returns false the table is empty, so nothing is inserted but
            // completion is still logged.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are read by position 1 and 2 of the CampaignColumns.columns
                    // projection, so that projection's order must stay as it is; position 0 is not
                    // read.
                    val campaignId = cursor.getString(1)
                    val ttl = cursor.getLong(2)
                    val values = encryptedDbHelper.buildTtlValues(campaignId, ttl)
                    encryptedDbAdapter.insertRow("CAMPAIGNLIST", values)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migrateCampaignListTable() : migration completed" }
        } catch (t: Throwable) {
            // Any throwable, even one mid-loop, stops this table's copy; rows already inserted are
            // not rolled back here, and the error is only logged.
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateCampaignListTable() : " }
        } finally {
            // Closed in finally so the cursor is released whether the copy succeeds or fails.
            cursor?.close()
        }
    }

    private fun migratePushRepostCampaignsTable() {
        var cursor: Cursor? = null

        try {
            encryptedSdkInstance.logger.print { "$tag migratePushRepostCampaignsTable() : will migrate data" }
            cursor = unencryptedDbAdapter.queryTable(
                "PUSH_REPOST_CAMPAIGNS",
                QueryParams(CampaignTableColumns.PROJECTION, null)
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val campaignEntity = unencryptedDbHelper.cursorToTemplateCampaignEntity(cursor)
                    // A row the helper can't turn into an entity (null) is skipped without ending
                    // the loop.
                    campaignEntity?.let {
                        val values = encryptedDbHelper.buildTemplateCampaignValues(it)
                        encryptedDbAdapter.insertRow("PUSH_REPOST_CAMPAIGNS", values)
                    }
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migratePushRepostCampaignsTable() : migration completed" }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) { "$tag migratePushRepostCampaignsTable() : " }
        } finally {
            cursor?.close()
        }
    }
}
