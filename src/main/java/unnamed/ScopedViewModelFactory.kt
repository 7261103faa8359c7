/*
 * Builds view models for the lifecycle provider by resolving them from a Koin scope, using the
 * class, qualifier and initializer held in the given arguments rather than the requested
 * modelClass.
 */
package unnamed

import org.koin.core.scope.Scope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ScopedViewModelFactory<T : ViewModel>(
    private val scope: Scope,
    private val parameters: ViewModelArgs<T>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val args = parameters
        return scope.get(
            args.clazz,
            args.qualifier,
            args.initializer
        ) as T
    }
}
