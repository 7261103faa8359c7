package unnamed

/**
 * Builds the tracking view model from the registered SpkRemoteRepository.
 */
internal val secondaryViewModelDefinition = object : (Scope2, ParametersHolder) -> SpkTrackingViewModel {
    override fun invoke(scope: Scope2, holder: ParametersHolder): SpkTrackingViewModel = SpkTrackingViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
