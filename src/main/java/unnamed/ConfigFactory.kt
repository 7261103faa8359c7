/*
 * Builds an SdkConfig from fixed values, taking only the base URL from the given SdkInstance's
 * network endpoint settings.
 */
package unnamed

object ConfigFactory {
    fun createDefaultConfig(
        sdkInstance: SdkInstance,
    ): SdkConfig {
        return SdkConfig(
            subscriptionId = "general",
            disableLogger = false,
            disableTireKickers = false,
            enableLogglyLogging = false,
            enablePeriodicalFlushing = false,
            disableHelpcenter = true,
            websocketReconnectionDelay = -1L,
            baseURL = sdkInstance.config.network.endpoint.baseUrl,
            jwtToken = "",
            showCloseButton = false,
        )
    }
}
