/*
 * Supplies the log message written when encrypted preference clearing starts.
 */
package unnamed

internal object ClearPrefsLogMessage : Function0<String> {
    override fun invoke(): String {
        return "${EncryptedStorageUtils.TAG} clearEncryptedSharedPreferences(): clearing shared preferences"
    }
}
