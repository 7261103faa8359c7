package unnamed

/**
 * Builds the signature view model from the registered SpkRemoteRepository.
 */
internal val quinaryViewModelDefinition = object : (Scope2, ParametersHolder) -> SpkSignatureViewModel {
    override fun invoke(scope: Scope2, holder: ParametersHolder): SpkSignatureViewModel = SpkSignatureViewModel(
        scope.get(SpkRemoteRepository::class, null, null)
    )
}
