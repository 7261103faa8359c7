/*
 * Supplies the Koin modules for this feature by wrapping external declaration functions in
 * module().
 */
package unnamed

import unnamed.Module
import org.koin.dsl.module

/**
 * Koin modules of the Bengkel Siaga feature: data source, repository and view model.
 */
internal object ModuleDefinitions : ModuleProvider() {
    /**
     * FeedNavigator resolves to one shared AppNavigator instance.
     */
    private val coreModule = buildModule {
        single<FeedNavigator> {
            AppNavigator()
        }
    }

    val coreModules = listOf(coreModule)

    /**
     * Each call builds a new Module from the referenced declaration function, and the same holds
     * for the two overrides below.
     */
    override fun dataSourceModule(): Module =
            module(moduleDeclaration = BengkelSiagaDataSourceModule::declareDataSourceModule)

    override fun repositoryModule(): Module =
            module(moduleDeclaration = CancelBookingRepositoryModule::declareRepositoryModule)

    override fun viewModelModule(): Module =
            module(moduleDeclaration = CancelBookingViewModelModule::declareViewModelModule)
}
