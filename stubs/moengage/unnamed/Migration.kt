// Stand-ins for the MoEngage SDK's storage migration that the mirror CoreMigrationHandler runs when storage encryption
// is switched on: the settings of the plain (source) database (DatabaseConfigBuilder, an InitConfig with its encryption
// and cipher key set; DatabaseEncryption is EncryptionConfig) and the migrators of the SDK's parts. The SDK's engine
// keeps no database or preference data here (its data is in memory, see SdkDataManager.kt): each migrator has nothing
// to copy and logs that.
package unnamed

import android.content.Context

typealias DatabaseEncryption = EncryptionConfig

/** The instance's storage encryption key: the one of its encryption settings ("" when none). */
val InitConfig.cipherKey: String get() = storageSecurityConfig.encryptionConfig.getEncryptionKey()

class DatabaseConfigBuilder(appId: String) : InitConfig(appId) {
    fun setEncryption(config: StorageSecurityConfig) {
        storageSecurityConfig = config
    }

    fun setCipher(key: String) {
        storageSecurityConfig = StorageSecurityConfig(
            EncryptionConfig(storageSecurityConfig.encryptionConfig.isEncryptionEnabled, key, "")
        )
    }
}

private fun logNothingToMigrate(part: String, toSdkInstance: SdkInstance) {
    toSdkInstance.logger.log(3) { "Core_$part migrate() : nothing to migrate" }
}

class AppMigrator(
    private val context: Context,
    private val fromSdkInstance: SdkInstance,
    private val toSdkInstance: SdkInstance,
    private val fromDatabaseManager: SdkDatabaseManager,
    private val toDatabaseManager: SdkDatabaseManager
) {
    fun migrate() = logNothingToMigrate("AppMigrator", toSdkInstance)
}

object LegacyMigrator {
    fun migrate(context: Context, fromSdkInstance: SdkInstance, toSdkInstance: SdkInstance, fromDatabaseManager: SdkDatabaseManager, toDatabaseManager: SdkDatabaseManager) =
        logNothingToMigrate("LegacyMigrator", toSdkInstance)
}

object DeviceMigrator {
    fun migrate(context: Context, fromSdkInstance: SdkInstance, toSdkInstance: SdkInstance, fromDatabaseManager: SdkDatabaseManager, toDatabaseManager: SdkDatabaseManager) =
        logNothingToMigrate("DeviceMigrator", toSdkInstance)
}

object FeatureMigrator {
    fun migrate(context: Context, fromSdkInstance: SdkInstance, toSdkInstance: SdkInstance, fromDatabaseManager: SdkDatabaseManager, toDatabaseManager: SdkDatabaseManager) =
        logNothingToMigrate("FeatureMigrator", toSdkInstance)
}

/** Moves the SDK's preference data to the encrypted storage: none is kept in preferences here. */
fun StorageProvider.migrate(context: Context, sdkInstance: SdkInstance) = logNothingToMigrate("StorageProvider", sdkInstance)
