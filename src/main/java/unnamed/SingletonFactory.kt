/*
 * Keeps a single lazily created instance per definition. getOrCreateSynchronized creates and
 * stores it under the factory's lock only while none is stored.
 */
package unnamed

import org.koin.core.instance.InstanceContext
import org.koin.core.definition.BeanDefinition

/**
 * Single instance factory
 */
class SingletonFactory<T>(
    koin: ModuleHost,
    beanDefinition: BeanDefinition<T>
) : BaseFactory<T>(koin, beanDefinition) {
    private var instance: T? = null

    /**
     * While nothing is stored this defers to the base creation without storing the result; only
     * getOrCreateSynchronized sets the instance.
     */
    override fun getCachedOrCreate(context: InstanceContext): T {
        return if (instance == null) super.getCachedOrCreate(context)
        else instance ?: error("Single instance created couldn't return value")
    }

    override fun getOrCreateSynchronized(context: InstanceContext): T {
        synchronized(this) {
            if (!isCreated()) {
                instance = getCachedOrCreate(context)
            }
        }
        return instance ?: error("Single instance created couldn't return value")
    }

    override fun isCreated(): Boolean = instance != null
}
