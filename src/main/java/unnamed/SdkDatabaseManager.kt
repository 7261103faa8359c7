/*
 * Forwards table-level insert, query, update and delete calls for one SdkInstance to a BaseDao.
 * The manager creates its DatabaseHelper once, named through EncryptedStorageUtils for that
 * instance. Results come back unchanged from the DAO: affected-row counts, a new row id or a
 * nullable Cursor.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class SdkDatabaseManager(
    val context: Context,
    val sdkInstance: SdkInstance,
) {
    /**
     * Built when the manager is constructed, so the storage name is fixed for its lifetime.
     */
    private val databaseHelper =
        DatabaseHelper(context, EncryptedStorageUtils.getStorageNameFor(sdkInstance), sdkInstance)

    private val dataOperator = BaseDao(databaseHelper)

    fun insertAll(
        tableName: String,
        contentValues: List<@JvmSuppressWildcards ContentValues>,
    ) {
        dataOperator.bulkInsert(tableName, contentValues)
    }

    fun clearAll() {
        dataOperator.close()
    }

    fun deleteRows(
        tableName: String,
        values: NamedValues?,
    ): Int = dataOperator.delete(tableName, values)

    fun insertRow(tableName: String, contentValue: ContentValues): Long =
        dataOperator.insert(tableName, contentValue)

    /**
     * The caller owns any returned Cursor and must close it.
     */
    fun queryTable(tableName: String, queryParams: QueryParams): Cursor? =
        dataOperator.query(tableName, queryParams)

    fun updateRows(
        tableName: String,
        contentValue: ContentValues,
        values: NamedValues?,
    ): Int = dataOperator.update(
        tableName,
        contentValue,
        values,
    )
}
