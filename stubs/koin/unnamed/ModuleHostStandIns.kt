@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package unnamed

import org.koin.core.instance.InstanceContext
import org.koin.core.scope.Scope
import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition
import org.koin.core.registry.InstanceRegistry as KoinInstanceRegistry

/*
 * Stand-ins for the parts of Koin 3's container that the copies ModuleHost.kt (the container), KoinContext.kt and
 * SingletonFactory.kt name and Koin 2.2.3 does not have, written from those callers only: the module manager, the
 * global container and the instance factories' base. The modules load into a served Koin 2.2.3 container.
 */

/** Loads [host]'s modules into a served Koin container; its scope is that container's root scope. */
class ModuleManager(private val host: ModuleHost) {
    private val koin = Koin()

    fun loadModules(modules: List<Module>) = koin.loadModules(modules)

    /** The root scope's instance registry, whose eager definitions startAll creates. */
    fun registry(): KoinInstanceRegistry = koin.scopeRegistry.rootScope.instanceRegistry

    fun getScope(): Scope = koin.scopeRegistry.rootScope
}

/** Creates the registry's definitions flagged created-at-start. */
fun KoinInstanceRegistry.startAll() = createEagerInstances()

/** The one container a component that supplies none of its own falls back to. */
object GlobalModuleContext {
    private val host by lazy { ModuleHost() }

    fun get(): ModuleHost = host
}

/** An instance factory of [beanDefinition]: getCachedOrCreate runs the definition in the context's scope. */
abstract class BaseFactory<T>(val koin: ModuleHost, val beanDefinition: BeanDefinition<T>) {
    open fun getCachedOrCreate(context: InstanceContext): T = beanDefinition.definition(context.scope, context.parameters)

    abstract fun getOrCreateSynchronized(context: InstanceContext): T

    abstract fun isCreated(): Boolean
}
