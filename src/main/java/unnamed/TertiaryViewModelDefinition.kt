package unnamed

/**
 * Builds the confirm delivery view model from the registered SpkRemoteRepository.
 */
internal val tertiaryViewModelDefinition = object : (Scope2, ParametersHolder) -> SPKConfirmDeliveryViewModel {
    override fun invoke(scope: Scope2, holder: ParametersHolder): SPKConfirmDeliveryViewModel =
        SPKConfirmDeliveryViewModel(
            scope.get(SpkRemoteRepository::class, null, null)
        )
}
