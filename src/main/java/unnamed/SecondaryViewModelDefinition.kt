/*
 * Builds SpkTrackingViewModel for Koin, resolving SpkRemoteRepository from the given scope;
 * parameters are ignored.
 */
package unnamed

import org.koin.core.scope.Scope

internal val secondaryViewModelDefinition = object : (Scope, ParametersHolder) -> SpkTrackingViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): SpkTrackingViewModel = SpkTrackingViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
