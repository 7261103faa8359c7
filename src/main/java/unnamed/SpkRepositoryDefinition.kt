package unnamed

import org.koin.core.scope.Scope
import id.co.sellara.mitsubishimotors.features.spktracker.source.SPKDataSource

/**
 * Needs SPKDataSource and NetworkStateManager registered before the repository is first
 * resolved.
 */
internal val spkRepositoryDefinition = object : (Scope, ParametersHolder) -> SpkRemoteRepository {
    override fun invoke(scope: Scope, holder: ParametersHolder): SpkRemoteRepository = SpkRemoteRepository(
        scope.get(SPKDataSource::class, null, null),
        scope.get(NetworkStateManager::class, null, null)
    )
}
