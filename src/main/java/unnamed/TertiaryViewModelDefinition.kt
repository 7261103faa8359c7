/*
 * Builds SPKConfirmDeliveryViewModel for Koin with the SpkRemoteRepository from the given scope;
 * the parameter holder is unused.
 */
package unnamed

import org.koin.core.scope.Scope

internal val tertiaryViewModelDefinition = object : (Scope, ParametersHolder) -> SPKConfirmDeliveryViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): SPKConfirmDeliveryViewModel =
        SPKConfirmDeliveryViewModel(
            scope.get(SpkRemoteRepository::class, null, null)
        )
}
