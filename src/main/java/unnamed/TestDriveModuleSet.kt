package unnamed

/**
 * Groups the test-drive data source, repository and view model modules.
 */
object TestDriveModuleSet : ModuleProvider() {

    override fun dataSourceModule(): ModuleBuilder = buildModule {
        TestDriveDataSourceModule(this)
    }

    override fun repositoryModule(): ModuleBuilder = buildModule {
        TestDriveRepositoryModule(this)
    }

    override fun viewModelModule(): ModuleBuilder = buildModule {
        TestDriveViewModelModule(this)
    }
}
