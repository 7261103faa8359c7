package unnamed

/**
 * Builds the signature view model from the registered SpkRemoteRepository.
 */
internal val quinaryViewModelDefinition = object : (uy2, r20) -> SpkSignatureViewModel {
    override fun invoke(scope: uy2, holder: r20): SpkSignatureViewModel = SpkSignatureViewModel(
        scope.g(SpkRemoteRepository::class, null, null)
    )
}
