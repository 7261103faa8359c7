/*
 * Registers TestDriveDataSourceDefinition in a Koin module as a single TestDriveDataSource, bound
 * in the module's root scope with no qualifier and no secondary types. It writes the
 * BeanDefinition straight into the module's definitions, which the visibility suppression allows.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.addDefinition

import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveDataSource
import kotlin.reflect.KClass
import org.koin.core.scope.ScopeDefinition

object TestDriveDataSourceModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        return configureModule(module)
    }

    fun configureModule(module: Module) {
        val definition = TestDriveDataSourceDefinition
        val options = module.makeOptions(false, false)
        val defaultQualifier = ScopeDefinition.ROOT_SCOPE_QUALIFIER
        val scopeQualifier = module.rootScope
        val secondaries: List<KClass<*>> = emptyList()
        // Because the kind is Single, the definition's Retrofit-built instance is created once per
        // Koin container and shared by every consumer.
        module.definitions.addDefinition(BeanDefinition(scopeQualifier, TestDriveDataSource::class, null, definition, Kind.Single, secondaries, options))
    }
}
