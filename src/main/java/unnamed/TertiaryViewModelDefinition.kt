package unnamed

/**
 * Builds the confirm delivery view model from the registered SpkRemoteRepository.
 */
internal val tertiaryViewModelDefinition = object : (uy2, r20) -> SpkConfirmDeliveryViewModel {
    override fun invoke(scope: uy2, holder: r20): SpkConfirmDeliveryViewModel =
        SpkConfirmDeliveryViewModel(
            scope.g(SpkRemoteRepository::class, null, null)
        )
}
