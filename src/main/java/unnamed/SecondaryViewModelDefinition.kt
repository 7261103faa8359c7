package unnamed

/**
 * Builds the tracking view model from the registered SpkRemoteRepository.
 */
internal val secondaryViewModelDefinition = object : (uy2, r20) -> SpkTrackingViewModel {
    override fun invoke(scope: uy2, holder: r20): SpkTrackingViewModel = SpkTrackingViewModel(
        scope.g(SpkRemoteRepository::class, null, null)
    )
}
