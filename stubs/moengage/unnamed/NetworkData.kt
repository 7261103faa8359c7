// Stand-ins for the MoEngage SDK's request/response holders that the SDK mirror copies in unnamed build on: plain
// values with the members the copies read. A request's outcome is a RequestResult: DataPayload (the body) or
// ErrorResult (code and message), both mirror files.
package unnamed

/** Fields common to every request the SDK sends: app id, common query parameters, user id, payload encryption. */
open class BaseRequest(
    val appId: String,
    val defaultParams: JsonPayload,
    val uniqueId: String,
    val networkDataEncryptionKey: EncryptionConfig = EncryptionConfig.createDefault()
) {
    constructor(request: BaseRequest) : this(request.appId, request.defaultParams, request.uniqueId, request.networkDataEncryptionKey)
}

/** The outcome of a network call. */
sealed interface RequestResult

/** Which push tokens the server holds for the device after a device-add call. */
data class TokenState(val isFcmTokenPresent: Boolean = false, val isOemTokenPresent: Boolean = false)

/** The kind of device a request describes. */
enum class DeviceType { MOBILE, TABLET, TV }

/** A log line sent to the SDK's remote logging: the message and the stack trace of its throwable, if any. */
class RemoteMessage(val message: String, val stackTrace: String?)

/** One in-app statistics row: its row id (-1 before insertion), time, request id and the stats JSON. */
class InAppStatsRecord(val id: Long, val timestamp: Long, val requestId: String, val statsJson: org.json.JSONObject)

/** A tracked event: its name and attributes. */
class Event(val name: String, val attributes: org.json.JSONObject)

/** Whether a cryptographic operation encrypts or decrypts. */
enum class CryptographyType { ENCRYPT, DECRYPT }

/** What an interceptor of the request chain receives: the request and the response of the calls so far, if any. */
class ChainRequest(val request: NetworkRequest, val response: RequestResult? = null) {
    fun request() = request
    fun response() = response
}

/** What an interceptor hands back up the chain: the call's outcome. */
class ChainResponse(val result: RequestResult) {
    fun result() = result
}

/** A partner integration reported with a batch: its type and version. */
class Integration(val type: String, val version: String)

/** The SDK's identifiers sent with a data batch. */
class SdkIdentifiers(val userAttributeUniqueId: String?, val segmentAnonymousId: String?, val gaid: String?)

/** Whether request payloads are encrypted, and the encoded keys for debug and release builds (default: off). */
class NetworkDataSecurityConfig(
    val isEncryptionEnabled: Boolean,
    val encryptionEncodedDebugKey: String,
    val encryptionEncodedReleaseKey: String
) {
    override fun toString() = "NetworkDataSecurityConfig(isEncryptionEnabled=$isEncryptionEnabled)"

    companion object {
        fun createDefault() = NetworkDataSecurityConfig(false, "", "")
    }
}
