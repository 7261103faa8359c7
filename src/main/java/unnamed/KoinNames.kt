package unnamed

import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

// Koin's own classes (io.insert-koin 2.2.3) under the names the code gives them. Code outside package unnamed
// reaches the factory names below (create, make, getInstance, provideOwner) by importing them, or calls Koin's from.
typealias ActivityOwnerHolder = ViewModelOwner
typealias ViewModelFactory = ViewModelOwner
typealias ActivityViewModelStoreProvider = ViewModelOwner
typealias ParametersHolder = org.koin.core.parameter.DefinitionParameters
typealias InjectionParameters = org.koin.core.parameter.DefinitionParameters
typealias Scope2 = org.koin.core.scope.Scope
typealias ai1 = org.koin.core.module.Module
typealias KoinApplication = org.koin.core.KoinApplication
typealias KoinContext = org.koin.core.context.KoinContext
typealias DefaultKoinContext = org.koin.core.context.GlobalContext

fun ViewModelOwner.Companion.create(storeOwner: ViewModelStoreOwner, stateRegistry: SavedStateRegistryOwner) =
    from(storeOwner, stateRegistry)

fun ViewModelOwner.Companion.make(storeOwner: ViewModelStoreOwner, stateRegistry: SavedStateRegistryOwner) =
    from(storeOwner, stateRegistry)

fun ViewModelOwner.Companion.getInstance(storeOwner: ViewModelStoreOwner, stateRegistry: SavedStateRegistryOwner) =
    from(storeOwner, stateRegistry)

fun ViewModelOwner.Companion.provideOwner(storeOwner: ViewModelStoreOwner, stateRegistry: SavedStateRegistryOwner) =
    from(storeOwner, stateRegistry)

typealias DiagnosticReason = org.koin.core.qualifier.Qualifier
typealias DiagnosticContext<T> = org.koin.core.definition.BeanDefinition<T>

/** Koin's root-scope qualifier, which ModuleBuilder (the mirror of Koin's Module) asks for under this name. */
object DefaultJustificationProvider {
    fun create(): DiagnosticReason = org.koin.core.scope.ScopeDefinition.ROOT_SCOPE_QUALIFIER
}
