/*
 * Saves and loads a per-app encryption state in preferences as the enum's ordinal, under a fixed
 * prefix joined with appId.
 */
package unnamed

import android.content.Context

internal class EncryptionStateStore {
    fun getEncryptionState(context: Context, appId: String): EncryptionType {
        // A missing key yields NON_ENCRYPTED's ordinal, and the stored int is used as an index
        // into values().
        val order = StorageProvider.getPreferences(context).getInt("is_storage_encryption_enabled" + appId, EncryptionType.NON_ENCRYPTED.ordinal)
        return EncryptionType.values()[order]
    }

    fun setEncryptionState(context: Context, appId: String, storageEncryptionState: EncryptionType) {
        StorageProvider.getPreferences(context).putInt("is_storage_encryption_enabled" + appId, storageEncryptionState.ordinal)
    }

}
