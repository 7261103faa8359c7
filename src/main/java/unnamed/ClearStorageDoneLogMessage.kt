/*
 * Supplies the log message written after encrypted storage clearing completes.
 */
package unnamed

internal object ClearStorageDoneLogMessage: Function0<String> {
    override fun invoke(): String {
        return "${EncryptedStorageUtils.TAG} clearEncryptedStorage(): completed"
    }
}
