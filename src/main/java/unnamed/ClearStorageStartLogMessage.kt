/*
 * Supplies the log message written before encrypted storage clearing begins.
 */
package unnamed

internal object ClearStorageStartLogMessage: Function0<String> {
    override fun invoke(): String {
        return "${EncryptedStorageUtils.TAG} clearEncryptedStorage(): will clear storage"
    }

}
