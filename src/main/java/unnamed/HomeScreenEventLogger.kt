/*
 * Adds a lowercase "home" current_page attribute to an analytics attribute list.
 */
package unnamed

object HomeScreenEventLogger : (MutableList<Pair<String, Any?>>) -> Unit {
    override fun invoke(data: MutableList<Pair<String, Any?>>) {
        data.add("current_page" to "home")
    }
}
