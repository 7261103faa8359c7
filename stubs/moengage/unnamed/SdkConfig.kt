// Stand-ins for the settings the mirror ConfigFactory builds and reads: the client settings it fills (SdkConfig) and
// the instance's network settings (SdkInstance.config.network.endpoint.baseUrl), here the SDK's default data centre.
package unnamed

class SdkConfig(
    val subscriptionId: String,
    val disableLogger: Boolean,
    val disableTireKickers: Boolean,
    val enableLogglyLogging: Boolean,
    val enablePeriodicalFlushing: Boolean,
    val disableHelpcenter: Boolean,
    val websocketReconnectionDelay: Long,
    val baseURL: String,
    val jwtToken: String,
    val showCloseButton: Boolean
)

/** The instance's settings: network end point, app id, data centre and request settings (the SDK's defaults). */
class InstanceConfig(
    val network: NetworkSettings,
    val appId: String = "",
    val dataCenter: com.moengage.core.DataCenter = com.moengage.core.DataCenter.DATA_CENTER_1,
    val networkConfig: NetworkRequestConfig = NetworkRequestConfig.createDefault()
)

class NetworkSettings(val endpoint: Endpoint)

class Endpoint(val baseUrl: String)

/** The instance's settings: requests go to the default data centre (DATA_CENTER_1). */
val SdkInstance.config: InstanceConfig get() = InstanceConfig(NetworkSettings(Endpoint("https://sdk-01.moengage.com")), initConfig.appId)
