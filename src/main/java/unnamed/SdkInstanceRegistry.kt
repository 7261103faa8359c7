/*
 * Creates one SdkCore and one storage wrapper per instanceId on first use and keeps them. It uses
 * a double-checked lookup: first a lock-free read of a concurrent map, then a re-check and insert
 * under a class-wide lock.
 */
package unnamed

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

// Caches one instance per SDK instance id.
internal object SdkInstanceRegistry {
    private val coreCache: MutableMap<String, SdkCore> = ConcurrentHashMap()
    private val storageCache: MutableMap<String, TokenRepositoryWrapper> = ConcurrentHashMap()

    fun getCore(sdkInstance: SdkInstance): SdkCore {
        // Two threads can both miss on the first read. The re-check under the lock stops each of
        // them from building its own core, so only the first one created is stored and returned.
        return coreCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            SdkInstanceRegistry::class.java
        ) {
            (
                coreCache[sdkInstance.instanceMeta.instanceId] ?: SdkCore(sdkInstance)
                ).also { coreCache[sdkInstance.instanceMeta.instanceId] = it }
        }
    }

    /**
     * The store keeps the context passed on the first call for an id; contexts passed on later
     * calls are ignored.
     */
    fun getStorage(context: Context, sdkInstance: SdkInstance): TokenRepositoryWrapper {
        return storageCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            SdkInstanceRegistry::class.java
        ) {
            (
                storageCache[sdkInstance.instanceMeta.instanceId]
                    ?: TokenRepositoryWrapper(
                        PushRegistrationStore(
                            context,
                            sdkInstance
                        )
                    )
                ).also {
                storageCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }
}
