/*
 * Supplies the log message written after the encrypted database deletion call returns.
 */
package unnamed

internal object DeleteDatabaseDoneLogMessage: Function0<String> {
    override fun invoke(): String {
        return "${EncryptedStorageUtils.TAG} deleteEncryptedDatabase(): completed"
    }
}
