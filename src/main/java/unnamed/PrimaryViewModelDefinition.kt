package unnamed

/**
 * Builds the search view model from the registered SpkRemoteRepository.
 */
internal val primaryViewModelDefinition = object : (uy2, r20) -> SPKSearchViewModel {
    override fun invoke(scope: uy2, holder: r20): SPKSearchViewModel = SPKSearchViewModel(
        scope.g(SpkRemoteRepository::class, null, null)
    )
}
