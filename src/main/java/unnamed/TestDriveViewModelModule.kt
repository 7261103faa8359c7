/*
 * Registers TestDriveViewModelDefinition in a Koin module as a factory for
 * ProfileTestDriveViewModel in the root scope, then marks that definition as a view model. Like
 * the other test-drive registrars, it adds the BeanDefinition to the module's internal definitions
 * directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.addDefinition

import kotlin.reflect.KClass
import org.koin.core.scope.ScopeDefinition

object TestDriveViewModelModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        return configureModule(module)
    }

    fun configureModule(module: Module) {
        val definition = TestDriveViewModelDefinition
        val options = module.makeOptions(false)
        val defaultQualifier = ScopeDefinition.ROOT_SCOPE_QUALIFIER
        val scopeQualifier = module.rootScope
        val secondaries: List<KClass<*>> = emptyList()
        // Kind.Factory runs the definition on every request, so each request gets a new view
        // model, while all of them share the single repository.
        val beanDefinition = BeanDefinition(scopeQualifier, ProfileTestDriveViewModel::class, null, definition, Kind.Factory, secondaries, options)
        module.definitions.addDefinition(beanDefinition)
        // Marks the definition object that was added above, so Koin's Android view-model lookup
        // can resolve ProfileTestDriveViewModel from this module.
        beanDefinition.setIsViewModel()
    }
}
