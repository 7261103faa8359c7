// Stand-ins for the MoEngage SDK's instance registry (SdkManager), its per-instance repository (DataManagerProvider)
// and its static helpers (SdkUtils) that the SDK mirror copies call. The SDK's engine (database, remote config,
// batching and sending of events) is not rebuilt: each instance's data is kept in memory, tracked events are logged and
// kept in memory, nothing is sent.
package unnamed

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** Whether the SDK is enabled for an instance. */
class InitState(private val enabled: Boolean) {
    fun isEnabled() = enabled
}

/** The SDK instances initialised in this process, by app id. */
object SdkManager {
    private val instances = ConcurrentHashMap<String, SdkInstance>()

    fun addInstance(sdkInstance: SdkInstance) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    fun findInstance(appId: String): SdkInstance? = instances[appId]

    /** Every instance initialised, by app id (PermissionHandler.kt updates each). */
    fun getInstances(): Map<String, SdkInstance> = instances

    fun instanceFor(appId: String): SdkInstance? = findInstance(appId)

    /** The default instance: the first one initialised. */
    fun currentInstance(): SdkInstance? = instances.values.firstOrNull { it.instanceMeta.isActive } ?: instances.values.firstOrNull()
}

/** One instance's stored state: enabled flag, device id, the device attributes last sent, the events tracked. */
class SdkDataManager {
    @Volatile
    var isSdkEnabled = true
    private val deviceIdValue: String by lazy { UUID.randomUUID().toString() }
    private val deviceAttributes = ConcurrentHashMap<String, DeviceAttribute>()
    val events = CopyOnWriteArrayList<Event>()
    val userAttributes = ConcurrentHashMap<String, Any>()
    @Volatile
    var pushOptInStatus: InstallMode? = null

    fun getInitState() = InitState(isSdkEnabled)

    fun deviceId(): String = deviceIdValue

    fun getDeviceAttribute(name: String): DeviceAttribute? = deviceAttributes[name]

    fun storeDeviceAttribute(attribute: DeviceAttribute) {
        deviceAttributes[attribute.name] = attribute
    }

    @Volatile
    private var authorizationToken: String? = null

    /** Authorizes the device: a token is issued here (there is no MoEngage gatekeeper), kept and handed to onSuccess. */
    fun deviceAuthorization(onSuccess: (String) -> Unit, onFailure: () -> Unit): String? {
        val token = UUID.randomUUID().toString()
        authorizationToken = token
        onSuccess(token)
        return token
    }

    fun getAuthorizationToken(): String? = authorizationToken

    fun validateToken(token: String): Boolean = token == authorizationToken

    /** The remote log lines handed over (BatchingLogger.kt); kept, not sent. */
    val logs = CopyOnWriteArrayList<LogEntry>()

    fun saveLogs(batch: List<LogEntry>) {
        logs.addAll(batch)
    }

    // The storage the core helpers (CoreInternalHelper, ComplianceHelper, CoreEventHandler) read and write.
    private val keyValues = ConcurrentHashMap<String, String>()
    internal val inboxEntities = CopyOnWriteArrayList<InboxEntity>()
    @Volatile
    private var dataTracking = false
    @Volatile
    private var compliance = true

    fun deviceAttribute(name: String): DeviceAttribute = getDeviceAttribute(name) ?: DeviceAttribute(name, "")

    fun pushTokens() = PushTokens(keyValues["registration_id"] ?: "", keyValues["oem_token"] ?: "")

    fun sdkStatus() = SdkStatus(isSdkEnabled)

    fun setDataTrackingEnabled(state: Boolean) {
        dataTracking = state
    }

    fun getDataPolicy() = DataPolicy(dataTracking)

    internal fun insertInboxEntity(entity: InboxEntity): Long {
        inboxEntities.add(entity)
        return inboxEntities.size.toLong()
    }

    fun saveKeyValue(key: String, value: String) {
        keyValues[key] = value
    }

    fun insertEvent(event: Event) {
        events.add(event)
    }

    fun setComplianceState(state: Boolean) {
        compliance = state
    }

    /** Clears the tracked data: events, attributes, log lines. */
    fun clearData() {
        events.clear()
        userAttributes.clear()
        deviceAttributes.clear()
        logs.clear()
    }

    /** Clears the additional data: key values and inbox entries. */
    fun clearAll() {
        keyValues.clear()
        inboxEntities.clear()
    }
}

object DataManagerProvider {
    private val managers = ConcurrentHashMap<String, SdkDataManager>()

    fun getDataManager(sdkInstance: SdkInstance): SdkDataManager =
        managers.getOrPut(sdkInstance.instanceMeta.instanceId) { SdkDataManager() }

    fun getDataManager(context: Context, sdkInstance: SdkInstance) = getDataManager(sdkInstance)

    fun dataManager(context: Context, sdkInstance: SdkInstance) = getDataManager(sdkInstance)

    fun getRepository(context: Context, sdkInstance: SdkInstance) = getDataManager(sdkInstance)
}

object SdkUtils {
    private val background = Executors.newCachedThreadPool()

    fun runInBackground(block: () -> Unit) {
        background.execute(block)
    }

    fun isValidDate(isoDate: String): Boolean = try { parse(isoDate); true } catch (e: Exception) { false }

    fun isTrackingEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        DataManagerProvider.getDataManager(sdkInstance).getInitState().isEnabled()

    /** Keeps the event with the instance's data and logs it; sends nothing. */
    fun track(context: Context, event: Event, sdkInstance: SdkInstance) {
        DataManagerProvider.getDataManager(sdkInstance).events.add(event)
        sdkInstance.logger.log(4) { "track() : ${event.name} ${event.attributes}" }
    }
}

/** The account an instance belongs to: its app id. */
fun SdkInstance.accountMeta() = AccountMeta(instanceMeta.instanceId)

/** Queues a tagged job on the instance's serial executor. */
fun AsyncExecutor.submit(job: TaggedRunnable) = submit(job) {}

/** Runs a tagged job on the instance's executor. */
fun AsyncExecutor.execute(job: TaggedRunnable) = execute(job) {}

/** The settings the SDK fetches from MoEngage's servers; here the SDK's defaults (device authorization off). */
class SdkRemoteConfig(val networkConfig: RemoteNetworkConfig = RemoteNetworkConfig())

class RemoteNetworkConfig(val authorizationConfig: AuthorizationConfig = AuthorizationConfig(false))

class AuthorizationConfig(val isEnabled: Boolean)

private val remoteConfigs = ConcurrentHashMap<String, SdkRemoteConfig>()

var SdkInstance.remoteConfig: SdkRemoteConfig
    get() = remoteConfigs.getOrPut(instanceMeta.instanceId) { SdkRemoteConfig() }
    set(value) { remoteConfigs[instanceMeta.instanceId] = value }

internal val ListenerRegistry.registry: ListenerRegistry get() = this

internal fun ListenerRegistry.register(listener: AppBackgroundListener) = listeners.add(listener)

/** A location user attribute. */
data class GeoLocation(val latitude: Double, val longitude: Double)

/** The attributes tracked with an event. */
class Properties {
    val attributes = LinkedHashMap<String, Any?>()

    fun addAttribute(name: String, value: Any?) = apply { attributes[name] = value }
}

object DateParser {
    fun parse(isoDate: String): java.util.Date = unnamed.parse(isoDate)
}

/** The type a user attribute is sent as, from its value. */
fun resolve(value: Any): PayloadCategory = when (value) {
    is java.util.Date -> PayloadCategory.TIMESTAMP
    is GeoLocation -> PayloadCategory.LOCATION
    else -> PayloadCategory.GENERAL
}

/** Takes an instance's tracking calls: events are tracked through SdkUtils, user attributes kept with its data. */
internal class CoreController(private val sdkInstance: SdkInstance) {
    private val data get() = DataManagerProvider.getDataManager(sdkInstance)

    fun trackEvent(context: Context, eventName: String, properties: Properties) =
        SdkUtils.track(context, Event(eventName, org.json.JSONObject(properties.attributes as Map<*, *>)), sdkInstance)

    fun trackAttribute(context: Context, attribute: Attribute) {
        data.userAttributes[attribute.name] = attribute.value
        sdkInstance.logger.log(4) { "trackAttribute() : $attribute" }
    }

    fun setUniqueIdAttribute(context: Context, attribute: Attribute) = trackAttribute(context, attribute)

    fun setAlias(context: Context, attribute: Attribute) = trackAttribute(context, attribute)

    fun setOptInStatus(context: Context, status: InstallMode) {
        data.pushOptInStatus = status
    }
}

internal object ControllerRegistry {
    private val controllers = ConcurrentHashMap<String, CoreController>()

    fun controllerFor(sdkInstance: SdkInstance): CoreController =
        controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { CoreController(sdkInstance) }
}
