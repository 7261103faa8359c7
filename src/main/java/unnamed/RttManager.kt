/*
 * Forwards core SDK calls (events, app open, logout, initialisation and database migration) to an
 * optional handler found by class name. The lookup happens when the object is first used. If the
 * handler could not be loaded, every forwarding call does nothing.
 */
package unnamed

import android.content.Context
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object RttManager {
    private var rttHandler: ModuleCallbacks? = null

    /**
     * Object initialisation runs once, on first access, so the handler is looked up a single time.
     */
    init {
        loadHandler()
    }

    internal fun notifyEvent(context: Context, sdkInstance: SdkInstance, event: Event) {
        rttHandler?.registerComponents(context, event, sdkInstance)
    }

    private fun loadHandler() {
        try {
            // Class.forName throws when the class is absent. The catch also covers a failed
            // construction or cast. In each case it logs and yields null, and rttHandler stays
            // null.
            val constructor = Class.forName("com.moengage.rtt.internal.RttHandleImpl")
            constructor.newInstance() as ModuleCallbacks
        } catch (ignore: Throwable) {
            Logger.print(3) { "Core_RttManager loadHandler() : Rtt module not found" }
            null
        }?.also {
            rttHandler = it
        }
    }

    internal fun notifyAppOpen(context: Context, sdkInstance: SdkInstance) {
        rttHandler?.onAppOpen(context, sdkInstance)
    }

    internal fun notifyLogout(context: Context, sdkInstance: SdkInstance) {
        rttHandler?.onLogout(context, sdkInstance)
    }

    internal fun initialise(context: Context) {
        rttHandler?.initialiseModule(context)
    }

    internal fun migrateDatabase(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: SdkDatabaseManager,
        encryptedDbAdapter: SdkDatabaseManager
    ) {
        rttHandler?.onDatabaseMigration(
            context, unencryptedSdkInstance, encryptedSdkInstance,
            unencryptedDbAdapter, encryptedDbAdapter
        )
    }
}
