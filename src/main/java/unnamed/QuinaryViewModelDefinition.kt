/*
 * Builds SpkSignatureViewModel for Koin, resolving SpkRemoteRepository from the given scope;
 * parameters are ignored.
 */
package unnamed

import org.koin.core.scope.Scope

internal val quinaryViewModelDefinition = object : (Scope, ParametersHolder) -> SpkSignatureViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): SpkSignatureViewModel = SpkSignatureViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
