package unnamed

/**
 * Builds the search view model from the registered SpkRemoteRepository.
 */
internal val primaryViewModelDefinition = object : (Scope2, ParametersHolder) -> SPKSearchViewModel {
    override fun invoke(scope: Scope2, holder: ParametersHolder): SPKSearchViewModel = SPKSearchViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
