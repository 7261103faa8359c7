package unnamed

abstract class NavigationTabs {

    abstract fun getFirstTab(): ModuleBuilder
    abstract fun getSecondTab(): ModuleBuilder
    abstract fun getOptionalTab(): ModuleBuilder?

    /** The Koin modules of this feature, as MyApp joins them. */
    val modules: List<ModuleBuilder>
        get() = getItems()

    fun getItems(): List<ModuleBuilder> {
        // The optional tab, when present, is always third. Otherwise the list holds exactly two
        // tabs.
        val optionalTab = getOptionalTab()
        return if (optionalTab != null) {
            listOf(getFirstTab(), getSecondTab(), optionalTab)
        } else {
            listOf(getFirstTab(), getSecondTab())
        }
    }

}
