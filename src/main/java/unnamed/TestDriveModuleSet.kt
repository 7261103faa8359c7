/*
 * Supplies the three test-drive Koin modules; each one is built by handing the new module to the
 * matching registrar object. The view-model definition needs the repository, and the repository
 * needs the data source, so all three must be loaded together.
 */
package unnamed

object TestDriveModuleSet : ModuleProvider() {

    override fun dataSourceModule(): Module = buildModule {
        TestDriveDataSourceModule(this)
    }

    override fun repositoryModule(): Module = buildModule {
        TestDriveRepositoryModule(this)
    }

    override fun viewModelModule(): Module = buildModule {
        TestDriveViewModelModule(this)
    }
}
