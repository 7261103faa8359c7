/*
 * Collects two required modules and an optional third into one list, in the order first, second,
 * optional.
 */
package unnamed

abstract class NavigationTabs {

    abstract fun getFirstTab(): Module
    abstract fun getSecondTab(): Module
    abstract fun getOptionalTab(): Module?

    /** The Koin modules of this feature, as MyApp joins them. */
    val modules: List<Module>
        get() = getItems()

    /**
     * Each call invokes the abstract getters again and builds a new list, giving two elements when
     * getOptionalTab returns null and three otherwise.
     */
    fun getItems(): List<Module> {
        val optionalTab = getOptionalTab()
        return if (optionalTab != null) {
            listOf(getFirstTab(), getSecondTab(), optionalTab)
        } else {
            listOf(getFirstTab(), getSecondTab())
        }
    }

}
