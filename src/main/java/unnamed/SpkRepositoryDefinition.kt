package unnamed

import id.co.sellara.mitsubishimotors.features.spktracker.source.SPKDataSource

/**
 * Needs SPKDataSource and NetworkStateManager registered before the repository is first
 * resolved.
 */
internal val spkRepositoryDefinition = object : (Scope2, ParametersHolder) -> SpkRemoteRepository {
    override fun invoke(scope: Scope2, holder: ParametersHolder): SpkRemoteRepository = SpkRemoteRepository(
        scope.get(SPKDataSource::class, null, null),
        scope.get(NetworkStateManager::class, null, null)
    )
}
