package unnamed

/**
 * A feature's Koin modules, one per layer; [modules] lists those it gives. Features give the layers in one of the
 * forms below (functions or properties).
 */
abstract class ModuleProvider {
    open fun dataSourceModule(): Module? = null
    open fun repositoryModule(): Module? = null
    open fun viewModelModule(): Module? = null

    open val dataSourceModule: Module? get() = null
    open val repositoryModule: Module? get() = null
    open val viewModelModule: Module? get() = null

    open val firstTab: Module? get() = null
    open val secondTab: Module? get() = null
    open val optionalTab: Module? get() = null

    val modules: List<Module>
        get() = listOfNotNull(
            dataSourceModule(), repositoryModule(), viewModelModule(),
            dataSourceModule, repositoryModule, viewModelModule,
            firstTab, secondTab, optionalTab
        )
}

/** A feature's Koin modules given as provideDataSourceModule(), provideRepositoryModule(), provideViewModelModule(). */
abstract class BaseModuleProvider {
    abstract fun provideDataSourceModule(): Module
    abstract fun provideRepositoryModule(): Module
    abstract fun provideViewModelModule(): Module

    val modules: List<Module>
        get() = listOf(provideDataSourceModule(), provideRepositoryModule(), provideViewModelModule())
}
