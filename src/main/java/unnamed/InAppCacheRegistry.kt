/*
 * Keeps one in-app storage, handler, controller and presenter for each SDK instance, keyed by
 * instanceMeta.instanceId in concurrent maps. Each accessor first reads the map without locking.
 * On a miss it locks on the registry class, checks again, and only then builds and stores a new
 * object, so concurrent first calls for one id share a single instance. Nothing in this object
 * removes entries.
 */
package unnamed

import android.content.Context
import com.moengage.inapp.internal.InAppController
import java.util.concurrent.ConcurrentHashMap

internal object InAppCacheRegistry {
    /**
     * Public, so code outside the accessors can read or change it directly.
     */
    val storages: MutableMap<String, InAppStorage> = ConcurrentHashMap()

    val handlers: MutableMap<String, InAppHandler> = ConcurrentHashMap()

    private var controllers: MutableMap<String, InAppController> = ConcurrentHashMap()

    private val presenters: MutableMap<String, InAppPresenter> = ConcurrentHashMap()

    /**
     * The unlocked first read avoids contention once an entry exists.
     */
    fun storageFor(sdkInstance: SdkInstance): InAppStorage {
        return storages[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppCacheRegistry::class.java) {
            (storages[sdkInstance.instanceMeta.instanceId] ?: InAppStorage()).also {
                storages[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    fun handlerFor(sdkInstance: SdkInstance): InAppHandler {
        return handlers[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppCacheRegistry::class.java) {
            (handlers[sdkInstance.instanceMeta.instanceId] ?: InAppHandler(sdkInstance)).also {
                handlers[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    /**
     * Uses the same check, lock and recheck, so each instance id builds only one InAppController.
     */
    fun controllerFor(sdkInstance: SdkInstance): InAppController {
        return controllers[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppCacheRegistry::class.java) {
            (controllers[sdkInstance.instanceMeta.instanceId] ?: InAppController(sdkInstance)).also {
                controllers[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    /**
     * The context is used only to build the first presenter for an id; later calls return the
     * cached one and ignore their context.
     */
    fun presenterFor(context: Context, sdkInstance: SdkInstance): InAppPresenter {
        return presenters[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppCacheRegistry::class.java) {
            (presenters[sdkInstance.instanceMeta.instanceId]
                    ?: InAppPresenter(
                            ViewRenderer(context, InstanceProvider.getDataHandler(context, sdkInstance), sdkInstance),
                            InAppRepositoryImpl(sdkInstance, ViewCacheStore(sdkInstance, InstanceProvider.getSdkController(context, sdkInstance))),
                            sdkInstance
                    )).also {
                presenters[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }
}
