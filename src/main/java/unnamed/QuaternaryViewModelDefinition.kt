package unnamed

/**
 * Builds the PDI view model from the registered SpkRemoteRepository.
 */
internal val quaternaryViewModelDefinition = object : (Scope2, ParametersHolder) -> PDIViewModel {
    override fun invoke(scope: Scope2, holder: ParametersHolder): PDIViewModel = PDIViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
