package unnamed

/**
 * Builds the PDI view model from the registered SpkRemoteRepository.
 */
internal val quaternaryViewModelDefinition = object : (uy2, r20) -> PdiViewModel {
    override fun invoke(scope: uy2, holder: r20): PdiViewModel = PdiViewModel(
        scope.g(SpkRemoteRepository::class, null, null)
    )
}
