/*
 * Registers TestDriveRepositoryDefinition in a Koin module as a single TestDriveRepository in the
 * root scope, with no qualifier and no secondary types. It does so by adding the BeanDefinition
 * directly to the module's internal definitions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.addDefinition

import kotlin.reflect.KClass
import org.koin.core.scope.ScopeDefinition

object TestDriveRepositoryModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        return configureModule(module)
    }

    fun configureModule(module: Module) {
        val definition = TestDriveRepositoryDefinition
        val options = module.makeOptions(false, false)
        val defaultQualifier = ScopeDefinition.ROOT_SCOPE_QUALIFIER
        val scopeQualifier = module.rootScope
        val secondaries: List<KClass<*>> = emptyList()
        // As a single, this repository, together with the data source it receives, is shared by
        // every view model built from TestDriveViewModelDefinition.
        module.definitions.addDefinition(BeanDefinition(scopeQualifier, TestDriveRepository::class, null, definition, Kind.Single, secondaries, options))
    }
}
