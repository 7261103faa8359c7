/*
 * Holds an app id, a key and a registration flag, with a default instance and access to the web
 * screens' argument keys.
 */
package unnamed

class AppConfig(
    val appId: String,
    val appKey: String,
    val isRegistrationEnabled: Boolean
) {

    override fun toString() = "(appId='$appId', appKey='$appKey', isRegistrationEnabled=$isRegistrationEnabled)"

    companion object {
        /** The argument keys of the web screens (WebViewActivity, WebFragment). */
        val keys get() = WebViewFragment.Companion

        /**
         * Fallback config whose registration flag is off.
         */
        fun defaultConfig(): AppConfig {
            return AppConfig("", "", false)
        }
    }
}
