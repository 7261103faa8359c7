/*
 * Builds PDIViewModel for Koin, resolving SpkRemoteRepository from the given scope; parameters are
 * ignored.
 */
package unnamed

import org.koin.core.scope.Scope

internal val quaternaryViewModelDefinition = object : (Scope, ParametersHolder) -> PDIViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): PDIViewModel = PDIViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
