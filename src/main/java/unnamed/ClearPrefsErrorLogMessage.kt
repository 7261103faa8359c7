/*
 * Supplies the log prefix used when clearing encrypted preferences fails.
 */
package unnamed

internal object ClearPrefsErrorLogMessage: Function0<String> {
    override fun invoke(): String {
        return "${EncryptedStorageUtils.TAG} clearEncryptedSharedPreferences(): "
    }

}
