package unnamed

import id.co.sellara.mitsubishimotors.features.spktracker.source.SPKDataSource

/**
 * Needs SPKDataSource and SpkRepositoryDependency registered before the repository is first
 * resolved.
 */
internal val spkRepositoryDefinition = object : (uy2, r20) -> SpkRemoteRepository {
    override fun invoke(scope: uy2, holder: r20): SpkRemoteRepository = SpkRemoteRepository(
        scope.g(SPKDataSource::class, null, null),
        scope.g(SpkRepositoryDependency::class, null, null)
    )
}
