/*
 * Builds SPKSearchViewModel for Koin, resolving SpkRemoteRepository from the given scope;
 * parameters are ignored.
 */
package unnamed

import org.koin.core.scope.Scope

internal val primaryViewModelDefinition = object : (Scope, ParametersHolder) -> SPKSearchViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): SPKSearchViewModel = SPKSearchViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
