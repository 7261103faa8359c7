/*
 * Adds a device type, a compact flag and a fixed appVersion string to a base request.
 */
package unnamed

class DeviceRequest(baseRequest: BaseRequest, val deviceType: DeviceType, val compact: Boolean) : BaseRequest(baseRequest) {
    val appVersion = "6.7.0"
}
