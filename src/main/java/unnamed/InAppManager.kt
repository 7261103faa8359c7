package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.inapp.InAppHandler
import com.moengage.inapp.internal.InAppHandlerImpl
import org.json.JSONException

/**
 * When the InApp handler failed to load, every dispatch here does nothing.
 */
internal object InAppManager {

    /**
     * Reference to the InApp module's handler, null if the module is not present
     */
    private var handler: InAppHandler? = null

    /**
     * This runs once, the first time the object is accessed.
     */
    init {
        loadInAppHandler()
    }

    /**
     * @param inAppV2Meta Meta data of the campaign whose payload is to be fetched
     * @return InApp payload if available else null
     */
    @Throws(JSONException::class)
    fun getInAppPayload(inAppV2Meta: InAppV2Meta): InAppPayload? {
        // Returns null when the module is absent. A JSONException raised by the handler propagates
        // to the caller.
        return handler?.getInAppPayload(inAppV2Meta)
    }

    fun initialiseModule(context: Context) {
        handler?.initialiseModule(context)
    }

    /**
     * Tells whether the module is enabled or not
     *
     * @param sdkInstance Instance of the SDK that has requested the status
     * @returns true if the module is enabled, else false
     */
    private fun isModuleEnabled(sdkInstance: SdkInstance): Boolean {
        // All three conditions must hold. Only the push dispatches check this. Lifecycle, logout
        // and migration calls ignore the configuration.
        return handler != null &&
                sdkInstance.initConfig.moduleConfig.isEnabled &&
                sdkInstance.initConfig.isInAppEnabled()
    }

    /**
     * Tries to load the InApp Handler through reflection API if available in the classpath
     */
    private fun loadInAppHandler() {
        try {
            val handlerClass = InAppHandlerImpl::class.java
            // This needs a no-arg constructor. Any Throwable, including a missing class, is caught
            // below and leaves handler null.
            val handlerInstance = handlerClass.newInstance()
            handler = handlerInstance as InAppHandler
        } catch (e: Throwable) {
            AppLogger.error { "Core_InAppManager loadInAppHandler() : InApp Module not present " }
        }
    }

    fun dispatchAppOpen(context: Context, sdkInstance: SdkInstance) {
        handler?.onAppOpen(context, sdkInstance)
    }

    fun dispatchDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: SdkDatabaseManager,
        encryptedDbAdapter: SdkDatabaseManager
    ) {
        handler?.onDatabaseMigration(
            context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
        )
    }

    @Throws(JSONException::class)
    fun dispatchLogout(context: Context, sdkInstance: SdkInstance) {
        handler?.onLogout(context, sdkInstance)
    }

    fun dispatchActivityStarted(activity: Activity) {
        handler?.onActivityStarted(activity)
    }

    fun dispatchActivityStopped(activity: Activity) {
        handler?.onActivityStopped(activity)
    }

    fun dispatchActivityResumed(activity: Activity) {
        handler?.onActivityResumed(activity)
    }

    fun dispatchActivityPaused(activity: Activity) {
        handler?.onActivityPaused(activity)
    }

    fun dispatchPushPayload(context: Context, pushPayload: Bundle, sdkInstance: SdkInstance) {
        // Push payloads are dropped when the module is disabled for this instance, even if the
        // handler is loaded.
        if (isModuleEnabled(sdkInstance)) {
            handler?.onPushPayload(context, sdkInstance, pushPayload)
        }
    }

    fun dispatchPushAction(context: Context, action: Event, sdkInstance: SdkInstance) {
        if (isModuleEnabled(sdkInstance)) {
            handler?.onPushAction(context, sdkInstance, action)
        }
    }
}
