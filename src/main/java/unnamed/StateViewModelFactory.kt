/*
 * Factory that builds saved-state view models by resolving them from a Koin scope. Construction
 * fails with error() when the arguments carry no saved-state registry owner.
 */
package unnamed

import org.koin.core.scope.Scope
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class StateViewModelFactory<T : ViewModel>(
    private val scope: Scope,
    val parameters: ViewModelArgs<T>

) : AbstractSavedStateViewModelFactory(
    parameters.savedStateRegistryOwner
        ?: error("Can't create SavedStateViewModelFactory without a proper stateRegistryOwner"),
    parameters.extras
)  {

    /**
     * modelClass is not used: the scope resolves parameters.clazz with its qualifier, and the
     * result is cast to T without a check.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        return scope.get(parameters.clazz, parameters.qualifier) {
            // The SavedStateHandle is combined with the initializer's parameters, and a null
            // initializer gives an empty ParametersHolder.
            SavedStateParameters.create(handle, parameters.initializer?.invoke() ?: ParametersHolder())
        } as T
    }
}
