package unnamed

/**
 * Supplies the data source, repository and view model registrations, one group per tab.
 */
internal object SpkTrackerModule : ModuleProvider() {
    override fun firstTab(): ai1 = ei1.b(false, false) { spkDataSourceModule() }
    override fun secondTab(): ai1 = ei1.b(false, false) { spkRepositoryModule() }
    override fun optionalTab(): ai1 = ei1.b(false, false) { spkViewModelsModule() }
}
