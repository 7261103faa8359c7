/*
 * Resolves per-instance names for the SDK's shared preferences and databases, encrypts or decrypts
 * strings when an instance has storage encryption enabled, and wipes the encrypted preferences and
 * database. Each name helper returns a fixed base name when instanceMeta.isActive is true and
 * appends the instance id otherwise. clearEncryptedStorage runs clearEncryptedSharedPreferences
 * and then deleteEncryptedDatabase. Each of those steps catches and logs its own Throwable at
 * level 1, so a failure in the first does not stop the second. Encryption and decryption use
 * AES-256-GCM with a key fetched from a new EncryptionKeyProvider on every call.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.io.File

object EncryptedStorageUtils {
    val TAG = "Core_StorageUtils"

    /**
     * Returns a single private preferences file whose name ignores the instance, unlike
     * getPrefsName.
     */
    fun getCommonPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            /* name = */ "pref_moe_common",
            /* mode = */ Context.MODE_PRIVATE
        )
    }

    fun decryptIfEnabled(
        context: Context,
        sdkInstance: SdkInstance,
        data: String
    ): String {
        // The encryption flag decides between decrypted output and returning the data unchanged.
        return if (sdkInstance.initConfig.storageSecurityConfig.encryptionConfig.isEncryptionEnabled) {
            decryptString(context, sdkInstance, data)
        } else {
            data
        }
    }

    /**
     * Same flag check as decryptIfEnabled, returning cipher output when the flag is on and the
     * input unchanged when it is off.
     */
    fun encryptIfEnabledWithCipher(
        context: Context,
        sdkInstance: SdkInstance,
        data: String
    ): String {
        return if (sdkInstance.initConfig.storageSecurityConfig.encryptionConfig.isEncryptionEnabled) {
            encryptStringWithCipher(context, sdkInstance, data)
        } else {
            data
        }
    }

    fun getSharedPreferencesByName(
        context: Context,
        name: String
    ): SharedPreferences {
        return context.getSharedPreferences(
            /* name = */ name,
            /* mode = */ Context.MODE_PRIVATE
        )
    }

    /**
     * For example, with encryption on and an inactive instance whose id is "abc", the result is
     * "MOEInteractions_Encrypted_abc". With encryption off and an active instance, it is
     * "MOEInteractions".
     */
    fun getStorageNameFor(sdkInstance: SdkInstance): String {
        return if (sdkInstance.initConfig.storageSecurityConfig.encryptionConfig.isEncryptionEnabled) {
            getEncryptedStorageName(sdkInstance.instanceMeta)
        } else {
            getStorageName(sdkInstance.instanceMeta)
        }
    }

    /**
     * Only the active instance gets the bare base name; any other instance gets its id as a
     * suffix.
     */
    fun getStorageName(instanceMeta: InstanceInfo): String {
        return if (instanceMeta.isActive) "MOEInteractions" else "MOEInteractions_${instanceMeta.instanceId}"
    }

    fun getPrefsName(instanceMeta: InstanceInfo): String {
        return if (instanceMeta.isActive) "pref_moe" else "pref_moe_${instanceMeta.instanceId}"
    }

    /**
     * Both called steps catch every Throwable themselves, so this catch only sees failures raised
     * by the start and done log calls.
     */
    fun clearEncryptedStorage(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log(message = ClearStorageStartLogMessage)
            clearEncryptedSharedPreferences(context, sdkInstance)
            deleteEncryptedDatabase(context, sdkInstance)
            sdkInstance.logger.log(message = ClearStorageDoneLogMessage)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable, ClearStorageErrorLogMessage)
        }
    }

    /**
     * Deletes only the preferences file named by getEncryptedPrefsName; the plain pref_moe files
     * are left as they are.
     */
    private fun clearEncryptedSharedPreferences(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log(message = ClearPrefsLogMessage)
            val name = getEncryptedPrefsName(sdkInstance.instanceMeta)
            sdkInstance.logger.log { "$TAG clearEncryptedSharedPreferences(): deleting shared preferences : $name" }
            deleteSharedPreferences(context, name)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable, ClearPrefsErrorLogMessage)
        }
    }

    fun deleteEncryptedDatabase(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log(message = DeleteDatabaseStartLogMessage)
            // an instance copy with encryption forced on, so the encrypted database name is resolved
            val tempConfig = InitConfig(sdkInstance.instanceMeta.instanceId)
            tempConfig.storageSecurityConfig = StorageSecurityConfig(EncryptionConfig(true))
            val tempInstance = SdkInstance(sdkInstance.instanceMeta, tempConfig)
            deleteDatabase(context, getEncryptedStorageName(tempInstance.instanceMeta))
            sdkInstance.logger.log(message = DeleteDatabaseDoneLogMessage)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable, DeleteDatabaseErrorLogMessage)
        }
    }

    /**
     * On API 24 (N) and higher the platform deletes the preferences file. On older versions the
     * entries are cleared with apply() and then the name.xml file in the app data directory's
     * shared_prefs folder is deleted.
     */
    fun deleteSharedPreferences(context: Context, name: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(name)
        } else {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
            val dir = File(context.applicationInfo.dataDir, "shared_prefs")
            val file = File(dir, "$name.xml")
            file.delete()
        }
    }

    /**
     * Context.deleteDatabase returns whether anything was deleted; that result is discarded, so a
     * missing database is not an error here.
     */
    fun deleteDatabase(context: Context, name: String) {
        context.deleteDatabase(name)
    }

    /**
     * For example, an active instance gives "pref_moe_encrypted", and an inactive one with id "x"
     * gives "pref_moe_encrypted_x".
     */
    fun getEncryptedPrefsName(instanceMeta: InstanceInfo): String {
        return if (instanceMeta.isActive) "pref_moe_encrypted" else "pref_moe_encrypted_${instanceMeta.instanceId}"
    }

    /**
     * Same suffix rule as getStorageName, on the encrypted base name.
     */
    fun getEncryptedStorageName(instanceMeta: InstanceInfo): String {
        return if (instanceMeta.isActive) "MOEInteractions_Encrypted" else "MOEInteractions_Encrypted_${instanceMeta.instanceId}"
    }

    /**
     * The key string from EncryptionKeyProvider is converted to UTF-8 bytes and passed as hexKey.
     * The key is looked up again on every call, not cached.
     */
    fun decryptString(
        context: Context,
        sdkInstance: SdkInstance,
        data: String
    ): String {
        return CryptoManager.decrypt(
            algorithm = EncryptionAlgorithm.AES_256_GCM,
            hexKey = EncryptionKeyProvider().getEncryptionKey(context, sdkInstance)
                .toByteArray(charset = Charsets.UTF_8),
            data = data
        )
    }

    /**
     * Uses the same algorithm and key lookup as decryptString, but calls encryptWithCipher.
     */
    fun encryptStringWithCipher(
        context: Context,
        sdkInstance: SdkInstance,
        data: String
    ): String {
        return CryptoManager.encryptWithCipher(
            algorithm = EncryptionAlgorithm.AES_256_GCM,
            hexKey = EncryptionKeyProvider().getEncryptionKey(context, sdkInstance)
                .toByteArray(charset = Charsets.UTF_8),
            data = data
        )
    }
}
