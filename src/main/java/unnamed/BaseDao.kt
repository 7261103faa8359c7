/*
 * Wraps an SQLiteOpenHelper with insert, bulk insert, query, update and delete calls on a named
 * table, each run on the helper's writable database. Every method catches any Throwable, logs it
 * with the method name and returns a sentinel instead of throwing: -1 for counts and row ids, or
 * null for query. Callers must therefore check results. NamedValues supplies the where clause in
 * its key and the bound arguments in its values.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
class BaseDao(private val databaseHelper: SQLiteOpenHelper) {
    private val tag = "Core_BaseDao"

    /**
     * Inserts rows one at a time with no transaction. Insert catches its own failures, so a bad
     * row is logged and skipped while the remaining rows are still written.
     */
    fun bulkInsert(tableName: String, contentValues: List<ContentValues>) {
        try {
            for (cv in contentValues) {
                insert(tableName, cv)
            }
        } catch (throwable: Throwable) {
            AppLogger.print(1, throwable) {
                tag + " bulkInsert() : "
            }
        }
    }

    fun close() {
        databaseHelper.writableDatabase.close()
    }

    /**
     * Returns the number of rows deleted, or -1 on error. A null where passes a null clause, which
     * deletes every row in the table.
     */
    fun delete(tableName: String, where: NamedValues?): Int {
        return try {
            databaseHelper.writableDatabase.delete(
                tableName,
                where?.key,
                where?.values
            )
        } catch (throwable: Throwable) {
            AppLogger.print(1, throwable) {
                tag + " delete() : "
            }
            -1
        }
    }

    fun insert(tableName: String, contentValue: ContentValues): Long {
        return try {
            return databaseHelper.writableDatabase.insert(
                tableName,
                null,
                contentValue
            )
        } catch (throwable: Throwable) {
            AppLogger.print(1, throwable) {
                tag + " insert() : "
            }
            -1
        }
    }

    /**
     * Returns a Cursor that the caller must close, or null on error. A limit of -1 means no LIMIT
     * clause; any other limit, such as 20, is passed as the string "20".
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor? {
        return try {
            return databaseHelper.writableDatabase.query(
                tableName,
                queryParams.projection,
                queryParams.whereClause?.key,
                queryParams.whereClause?.values,
                queryParams.groupBy,
                queryParams.having,
                queryParams.orderBy,
                if (queryParams.limit != -1) queryParams.limit.toString() else null
            )
        } catch (throwable: Throwable) {
            AppLogger.print(1, throwable) {
                tag + " query() : "
            }
            null
        }
    }

    fun update(tableName: String, contentValue: ContentValues, where: NamedValues?): Int {
        return try {
            databaseHelper.writableDatabase.update(
                tableName,
                contentValue,
                where?.key,
                where?.values
            )
        } catch (throwable: Throwable) {
            AppLogger.print(1, throwable) {
                tag + " update() : "
            }
            -1
        }
    }
}
