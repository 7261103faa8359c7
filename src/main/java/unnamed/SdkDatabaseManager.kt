package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

internal class SdkDatabaseManager(
    val context: Context,
    val sdkInstance: SdkInstance,
) {
    /**
     * The database name comes from the SDK instance, so each instance gets a separate database.
     */
    private val databaseHelper =
        DatabaseHelper(context, EncryptedStorageUtils.getStorageNameFor(sdkInstance), sdkInstance)

    private val dataOperator = BaseDao(databaseHelper)

    fun insertAll(
        tableName: String,
        contentValues: List<@JvmSuppressWildcards ContentValues>,
    ) {
        dataOperator.bulkInsert2(tableName, contentValues)
    }

    fun clearAll() {
        dataOperator.close2()
    }

    fun deleteRows(
        tableName: String,
        values: NamedValues?,
    ): Int = dataOperator.delete2(tableName, values)

    fun insertRow(tableName: String, contentValue: ContentValues): Long =
        dataOperator.insert2(tableName, contentValue)

    fun queryTable(tableName: String, queryParams: QueryParams): Cursor? =
        dataOperator.query2(tableName, queryParams)

    fun updateRows(
        tableName: String,
        contentValue: ContentValues,
        values: NamedValues?,
    ): Int = dataOperator.update2(
        tableName,
        contentValue,
        values,
    )
}
