// Stand-in for the MoEngage SDK's database helper (one SQLite file per SDK instance, named by EncryptedStorageUtils)
// that the mirror SdkDatabaseManager opens. The SDK's tables (events, attributes, in-app campaigns, ...) belong to its
// engine, which is not rebuilt: the file opens without them, and reads/writes on them fail into BaseDao's error paths.
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context, databaseName: String, private val sdkInstance: SdkInstance) :
    SQLiteOpenHelper(context, databaseName, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        sdkInstance.logger.log { "Core_DatabaseHelper onCreate() : ${db.path}" }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
