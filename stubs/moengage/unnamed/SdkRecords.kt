// Stand-ins for MoEngage SDK value types and small registries that the SDK mirror copies name (requests, parsed
// results, stored user/session records, push routing by app id): plain values with the members the copies read.
package unnamed

import android.os.Bundle
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/** The parsed outcome of an in-app call. */
interface Holder {
    fun get(): Any?
}

/** A request for one in-app campaign. */
class CampaignRequest(baseRequest: BaseRequest, val campaignId: String) : BaseRequest(baseRequest)

/** A device-add request: the device, its payload and the request id. */
class PayloadRequest(baseRequest: BaseRequest, val deviceId: String, val payload: DeviceAddPayload, val requestId: String) :
    BaseRequest(baseRequest)

/** The body of a device-add request: device data, batch meta and query parameters. */
class DeviceAddPayload(val json: JSONObject, val meta: BatchMeta, val queryParams: JSONObject)

/** What a ResultCallback receives: whether the call succeeded and its data. */
class CallbackResult(val isSuccess: Boolean, val data: Any? = null)

/** A listener kept by ListenerRegistry: told when the app goes to the background. */
interface AppBackgroundListener {
    fun onAppBackground(context: android.content.Context)
}

/** The analytics session: active between its start and its end. */
object SessionManager {
    @Volatile
    var activeSessionId: String? = null

    fun isSessionActive(): Boolean = activeSessionId != null
}

/** Reads the MoEngage fields of a push payload. */
object PushPayloadParser {
    fun getAppId(payload: Bundle): String? = payload.getString("moe_app_id")
}

/** What runs for a push whose app id has no enabled SDK instance, by app id. */
object PushHandlerRegistry {
    private val handlers = ConcurrentHashMap<String, Runnable>()

    fun register(appId: String, handler: Runnable) {
        handlers[appId] = handler
    }

    fun getHandler(appId: String): Runnable? = handlers[appId]
}

/** The user fields stored with an event. */
data class UserData(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phone: String?,
    val city: String?,
    val postalCode: String?,
    val tags: Set<String> = emptySet()
)

/** A stored event: its ISO-8601 time and the user data tracked with it. */
class EventRecord(val timestamp: String, val userData: UserData?)

/** A session: app, user, SDK version and last activity time (ms). */
class SessionInfo(val appId: String, val userId: String, val sdkVersion: Int, val lastActiveTime: Long)

/** The logged-in user. */
class UserInfo(val userId: String, val data: UserData?)

/** The device settings as stored. */
class DeviceConfig(val json: JSONObject)

/** A stored key-value record. */
class StoredRecord(val key: String, val value: String, val timestamp: Long)

/** Parses an ISO-8601 UTC time as the SDK stores it (2024-01-31T10:15:30.000Z). */
internal fun parse(isoTimestamp: String): Date =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        .parse(isoTimestamp)!!

/** A request carrying the common query parameters and the partner integrations. */
class SdkRequest(baseRequest: BaseRequest, val data: RequestData, val integrations: List<Integration>) : BaseRequest(baseRequest)

/** The data of an SdkRequest: its query parameters. */
class RequestData(val queryParams: JsonPayload)

/** The integrations as the server reads them: [{"type": ..., "version": ...}]. */
fun List<Integration>.toJson(): org.json.JSONArray =
    org.json.JSONArray().also { array -> forEach { array.put(JSONObject().put("type", it.type).put("version", it.version)) } }

val FeatureFlag.isEnabled: Boolean get() = enabled

/** Encrypting a request body is the SDK's security module's work; that module is absent (see StorageSecurity.kt). */
internal fun encryptRequestBody(appKeyPayload: JSONObject): String =
    throw com.moengage.core.internal.exception.SecurityModuleMissingException("Security module not found, cannot encrypt the request body")
