package unnamed

class AppConfig(
    val appId: String,
    val appKey: String,
    val isRegistrationEnabled: Boolean
) {

    /**
     * Every field is printed, appKey included.
     */
    override fun toString() = "(appId='$appId', appKey='$appKey', isRegistrationEnabled=$isRegistrationEnabled)"

    companion object {
        /**
         * Registration is disabled in this configuration.
         */
        fun defaultConfig(): AppConfig {
            return AppConfig("", "", false)
        }
    }
}
