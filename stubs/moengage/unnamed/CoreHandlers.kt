// Stand-ins for the MoEngage SDK's core handlers that the mirrors CoreInternalHelper, ComplianceHelper and
// CoreEventHandler reach through DataManagerProvider, StorageProvider and SdkUtils: an instance's storage (the
// in-memory SdkDataManager: device attributes, key values, inbox entries, tracking and compliance flags), its push
// listener, its token manager, the SDK's tracking settings (the SDK's defaults) and the modules the core hands work to
// (in-app initialiser, compliance handlers of the modules, flush, interceptors, WzFactory). The SDK's engine is not
// rebuilt: nothing is sent or synced, such calls are logged. DataHandler is SdkDataManager.
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

typealias DataHandler = SdkDataManager

fun StorageProvider.dataHandler(context: Context, sdkInstance: SdkInstance): DataHandler =
    DataManagerProvider.getDataManager(sdkInstance)

fun DataManagerProvider.storage(context: Context, sdkInstance: SdkInstance): SdkDataManager = getDataManager(sdkInstance)

fun DataManagerProvider.getDataHandler(context: Context, sdkInstance: SdkInstance): DataHandler = getDataManager(sdkInstance)

fun DataManagerProvider.getAdditionalRepository(context: Context, sdkInstance: SdkInstance): SdkDataManager =
    getDataManager(sdkInstance)

fun DataManagerProvider.authorizationHandler(context: Context, sdkInstance: SdkInstance): SdkAuthorizationHandler =
    InstanceProvider.getSdkController(context, sdkInstance).also { handlerInstances[it] = sdkInstance }

private val handlerInstances = Collections.synchronizedMap(WeakHashMap<SdkAuthorizationHandler, SdkInstance>())

/** Resets the data of the handler's instance: its in-memory data (SdkDataManager) is cleared. */
fun SdkAuthorizationHandler.resetData() {
    handlerInstances[this]?.let { DataManagerProvider.getDataManager(it).clearData() }
}

fun DataManagerProvider.config(sdkInstance: SdkInstance): ModuleSettings = ModuleSettings

fun DataManagerProvider.pushHandler(context: Context, sdkInstance: SdkInstance): PushHandler =
    pushHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) { PushHandler() }

fun DataManagerProvider.tokenManager(sdkInstance: SdkInstance): TokenManager = TokenManager(sdkInstance)

private val pushHandlers = ConcurrentHashMap<String, PushHandler>()

/** The app-level settings of the SDK's modules: the defaults. */
object ModuleSettings {
    fun appConfig(): BooleanHolder = BooleanHolder()
}

/** Receives push callbacks of the push module (absent). */
interface PushListener

/** An instance's push listener. */
class PushHandler {
    @Volatile
    var pushListener: PushListener? = null
        private set

    fun setPushListener(listener: PushListener?) {
        pushListener = listener
    }

    fun updatePushListener(listener: PushListener?) {
        pushListener = listener
    }
}

/** An instance's push token refresh, data sync and attribute tracking. */
class TokenManager(private val sdkInstance: SdkInstance) {
    fun pushHandler(): TokenManager = this

    fun refreshToken(context: Context, tokenType: TokenType) {
        sdkInstance.logger.log(3) { "Core_TokenManager refreshToken() : push module not available, $tokenType" }
    }

    fun syncData(context: Context) {
        sdkInstance.logger.log(3) { "Core_TokenManager syncData() : nothing is sent" }
    }

    fun attributes(): TokenManager = this

    internal fun setAttribute(context: Context, attribute: Attribute) {
        DataManagerProvider.getDataManager(sdkInstance).userAttributes[attribute.name] = attribute.value
    }
}

fun SdkUtils.isSdkEnabled(sdkInstance: SdkInstance): Boolean = DataManagerProvider.getDataManager(sdkInstance).isSdkEnabled

fun isSdkEnabled(context: Context, sdkInstance: SdkInstance): Boolean = SdkUtils.isSdkEnabled(sdkInstance)

@Suppress("DEPRECATION")
fun SdkUtils.isNetworkAvailable(context: Context, sdkInstance: SdkInstance): Boolean =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true

/** Sets the in-app module up for an instance: the module is absent (see InAppModule.kt), it is logged. */
object InAppInitializer {
    fun initialize(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(3) { "Core_InAppInitializer initialize() : in-app module not available" }
    }
}

/** Tells the SDK's modules (push, in-app: absent) to clear their data or update their settings: logged. */
object ModuleComplianceHandler {
    fun clearData(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(3) { "Core_ModuleComplianceHandler clearData() : no module data" }
    }

    fun updateInstanceConfig(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(3) { "Core_ModuleComplianceHandler updateInstanceConfig() : no module settings" }
    }
}

/** Which device identifiers the SDK may track (the SDK's defaults: device id only). */
class IdTrackingConfig(
    val isAdIdTrackingEnabled: Boolean = false,
    val isDeviceIdTrackingEnabled: Boolean = true,
    val isAndroidIdTrackingEnabled: Boolean = false
)

/** The event tracking settings the SDK fetches from MoEngage's servers: the SDK's defaults. */
class TrackingConfig(
    val whitelistedEvents: Set<String> = emptySet(),
    val blacklistedEvents: Set<String> = emptySet(),
    val eventBatchCount: Int = 30,
    val flushEvents: Set<String> = emptySet()
)

val SdkRemoteConfig.trackingConfig: TrackingConfig get() = TrackingConfig()

class DataPolicy(val dataTrackingEnabled: Boolean)

/** Sends an instance's tracked events: nothing is sent, it is logged. */
object FlushHelper {
    fun flush(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(3) { "Core_FlushHelper flush() : nothing is sent" }
    }
}

/** Hands a tracked event to the registered event interceptors: none is registered. */
fun sendForInterceptor(context: Context, event: Event, sdkInstance: SdkInstance) {
    sdkInstance.logger.log(5) { "Core_EventHandler sendForInterceptor() : no interceptor, ${event.name}" }
}

/** Hands a tracked event to the WzFactory module: not part of the app, it is logged. */
object WzFactoryHelper {
    fun storeEvent(context: Context, sdkInstance: SdkInstance, event: Event) {
        sdkInstance.logger.log(5) { "Core_WzFactoryHelper storeEvent() : module not available, ${event.name}" }
    }
}
