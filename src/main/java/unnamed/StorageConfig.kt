/*
 * Holds one flag, whether storage encryption is on. createDefault returns it off, and toString
 * prints it in parentheses.
 */
package unnamed

class StorageConfig(
    val storageEncryptionEnabled: Boolean
) {
    override fun toString(): String {
        return "(isStorageEncryptionEnabled=$storageEncryptionEnabled)"
    }

    companion object {
        fun createDefault(): StorageConfig {
            return StorageConfig(
                false
            )
        }
    }
}
