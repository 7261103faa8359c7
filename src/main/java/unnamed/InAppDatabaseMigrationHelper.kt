/*
 * Copies in-app rows from an unencrypted database into an encrypted one. For each row, the
 * unencrypted reader parses the cursor into a model, the encrypted reader turns that model into
 * ContentValues, and the encrypted adapter inserts them under the same table name.
 */
package unnamed

import android.content.Context
import android.database.Cursor

internal class InAppDatabaseMigrationHelper(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdk: SdkInstance,
    private val unencryptedDbAdapter: SdkDatabaseManager,
    private val encryptedDbAdapter: SdkDatabaseManager
) {

    private val tag: String = "InApp_6.7.0_DatabaseMigrationHelper"

    /**
     * The two readers come from different SDK instances: this one parses rows from the unencrypted
     * store, while the next one serializes them for the encrypted store.
     */
    private val unencryptedDataReader = DataReader(context, unencryptedSdkInstance)

    private val encryptedDataReader = DataReader(context, encryptedSdk)

    /**
     * Each table method catches its own errors, so INAPP_STATS is still migrated if INAPP_V3
     * fails.
     */
    fun migrateAll() {
        migrateInAppV3Table()
        migrateInAppStatsTable()
    }

    fun migrateInAppStatsTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdk.logger.log { "$tag migrateInAppStatsTable() : will migrate data" }
            cursor = unencryptedDbAdapter.queryTable(
                "INAPP_STATS", QueryParams(RequestColumns.columns, null)
            )
            // An empty table or a null cursor skips the loop, and the method still logs
            // completion.
            if (cursor?.moveToFirst() == true) {
                do {
                    val inAppStat = unencryptedDataReader.readStat(cursor)
                    val contentValues = encryptedDataReader.statToContentValues(inAppStat)
                    encryptedDbAdapter.insertRow("INAPP_STATS", contentValues)
                } while (cursor.moveToNext())
            }

            encryptedSdk.logger.log { "$tag migrateInAppStatsTable() : migration completed" }
        } catch (t: Throwable) {
            // Errors are logged and swallowed, and rows already inserted before the failure are
            // not removed here.
            encryptedSdk.logger.log(1, t) { "$tag migrateInAppStatsTable() : " }
        } finally {
            // Closed in finally so the cursor is released on success, on an empty result and on a
            // thrown error.
            cursor?.close()
        }
    }

    fun migrateInAppV3Table() {
        var cursor: Cursor? = null
        try {
            encryptedSdk.logger.log { "$tag migrateInAppV3Table() : will migrate data" }

            cursor = unencryptedDbAdapter.queryTable(
                "INAPP_V3", QueryParams(InAppV3Columns.columns, null)
            )
            if (cursor?.moveToFirst() == true) {
                do {
                    val campaign = unencryptedDataReader.readEntity(cursor)
                    val contentValues = encryptedDataReader.toContentValues(campaign)
                    encryptedDbAdapter.insertRow("INAPP_V3", contentValues)
                } while (cursor.moveToNext())
            }
            encryptedSdk.logger.log { "$tag migrateInAppV3Table() : migration completed" }
        } catch (t: Throwable) {
            encryptedSdk.logger.log(1, t) { "$tag migrateInAppV3Table() : " }
        } finally {
            cursor?.close()
        }
    }
}
