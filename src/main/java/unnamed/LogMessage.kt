/*
 * A fixed log message, supplied as a function object to AppLogger.
 */
package unnamed

internal object LogMessage : () -> String {
    override fun invoke(): String {
        return "Core_ApiUtils jsonArrayToStringSet() : "
    }
}
