/*
 * Moves the SDK's stored data into its current storage in three steps: database, then shared
 * preferences, then StorageProvider's own migration. For the database, a second SdkInstance is
 * built with the same instance metadata and app id but encryption turned off. Database managers
 * for that source and for the live instance are handed to a fixed chain of migrators, and the
 * source database file is then deleted. For preferences, each typed entry is copied into the
 * encrypted preferences before the plain file is emptied. The database and preference steps catch
 * and log their own errors, so neither failure stops the steps after it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.moengage.core.internal.push.PushManager

internal class CoreMigrationHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {
    private val tag = "Core_MigrationHandler"

    /**
     * Database and preference steps swallow their errors, so the next step always runs.
     * StorageProvider.migrate is not wrapped here, so an exception from it reaches the caller.
     */
    fun migrate() {
        migrateDatabase()
        migrateSharedPreferences()
        StorageProvider.migrate(context, sdkInstance)
    }

    fun migrateDatabase() {
        try {
            sdkInstance.logger.log {
                "$tag migrateDatabase() : will migrate Database"
            }

            // The source config keeps the app id and cipher key from the live init config but sets
            // database encryption off. It is wrapped into fromSdkInstance, which shares
            // instanceMeta with the live instance.
            val builder = DatabaseConfigBuilder(sdkInstance.initConfig.appId)
            builder.setEncryption(StorageSecurityConfig(DatabaseEncryption(false)))
            builder.setCipher(sdkInstance.initConfig.cipherKey)
            val fromSdkInstance = SdkInstance(sdkInstance.instanceMeta, builder)
            val fromDatabaseManager = SdkDatabaseManager(context, fromSdkInstance)
            val toDatabaseManager = SdkDatabaseManager(context, sdkInstance)
            // Every migrator runs before anything is cleared. If one throws, control jumps to the
            // catch, and the clearing and file deletion below are skipped.
            runMigrations(
                context = context,
                fromSdkInstance = fromSdkInstance,
                toSdkInstance = sdkInstance,
                fromDatabaseManager = fromDatabaseManager,
                toDatabaseManager = toDatabaseManager
            )
            fromDatabaseManager.clearAll()
            toDatabaseManager.clearAll()
            // The file name comes from instanceMeta, which the source and live instances share.
            EncryptedStorageUtils.deleteDatabase(
                context,
                EncryptedStorageUtils.getStorageName(fromSdkInstance.instanceMeta)
            )

            sdkInstance.logger.log {
                "$tag migrateDatabase() : Database migration completed"
            }
        } catch (lException: Throwable) {
            // Catching Throwable also traps Errors. Nothing is rethrown, so migrate() cannot tell
            // that this step failed.
            sdkInstance.logger.log(
                level = 1,
                throwable = lException,
                message = {
                    "$tag migrateDatabase():"
                })
        }
    }

    /**
     * Copies all entries of the old shared preference into the encrypted preference
     * and clears the old one afterwards.
     */
    @SuppressLint("ApplySharedPref")
    fun migrateSharedPreferences() {
        try {
            sdkInstance.logger.log {
                "$tag migrateSharedPreference() : "
            }
            val prefsName = EncryptedStorageUtils.getPrefsName(sdkInstance.instanceMeta)
            val sharedPreferences =
                EncryptedStorageUtils.getSharedPreferencesByName(context, prefsName)

            // When no encrypted preferences are available, the method returns before the plain
            // preferences are cleared, so their data stays in place.
            val encryptedPreference =
                EncryptedStorageManager.getEncryptedPreferences(context, sdkInstance.instanceMeta)
                    ?: return
            val encryptedPrefEditor = encryptedPreference.edit()
            for (entry in sharedPreferences.all.entries) {
                val key = entry.key
                // Only String, Set, Int, Long, Float and Boolean values are copied. An entry of
                // any other type is skipped and then lost when the old preferences are cleared.
                when (val value = entry.value) {
                    is String -> encryptedPrefEditor.putString(key, value)
                    is Set<*> -> {
                        // The set is read again as a string set with an empty default. A null or
                        // empty set is not written at all.
                        val dataSet: Set<String>? = sharedPreferences.getStringSet(key, emptySet())
                        if (!dataSet.isNullOrEmpty()) {
                            encryptedPrefEditor.putStringSet(key, dataSet)
                        }
                    }

                    is Int -> encryptedPrefEditor.putInt(key, value)
                    is Long -> encryptedPrefEditor.putLong(key, value)
                    is Float -> encryptedPrefEditor.putFloat(key, value)
                    is Boolean -> encryptedPrefEditor.putBoolean(key, value)
                }
            }
            // commit() writes synchronously, so the new entries are stored before the old
            // preferences are wiped on the next line.
            encryptedPrefEditor.commit()
            // Deleting old Shared Preferences once transferred
            sharedPreferences.edit().clear().commit()
            sdkInstance.logger.log {
                "$tag migrateSharedPreference() : Shared preference migration completed"
            }
        } catch (lException: Throwable) {
            sdkInstance.logger.log(
                level = 1,
                throwable = lException,
                message = {
                    "$tag migrateSharedPreference():"
                })
        }
    }

    /**
     * Six migrators run in a fixed order with the same five arguments. There is no catch here, so
     * the first exception ends the chain and reaches migrateDatabase's handler.
     */
    fun runMigrations(
        context: Context,
        fromSdkInstance: SdkInstance,
        toSdkInstance: SdkInstance,
        fromDatabaseManager: SdkDatabaseManager,
        toDatabaseManager: SdkDatabaseManager
    ) {
        AppMigrator(
            context, fromSdkInstance, toSdkInstance,
            fromDatabaseManager, toDatabaseManager
        ).migrate()
        LegacyMigrator.migrate(
            context, fromSdkInstance, toSdkInstance,
            fromDatabaseManager, toDatabaseManager
        )
        DeviceMigrator.migrate(
            context, fromSdkInstance, toSdkInstance,
            fromDatabaseManager, toDatabaseManager
        )
        FeatureMigrator.migrate(
            context, fromSdkInstance, toSdkInstance,
            fromDatabaseManager, toDatabaseManager
        )
        PushManager.i(
            context, fromSdkInstance, toSdkInstance,
            fromDatabaseManager, toDatabaseManager
        )
        RttManager.migrateDatabase(
            context, fromSdkInstance, toSdkInstance,
            fromDatabaseManager, toDatabaseManager
        )
    }
}
