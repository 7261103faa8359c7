/*
 * Adds only a current_page attribute, set to "Home", to an analytics list.
 */
package unnamed

object ConnectIdEventLogger : (MutableList<Pair<String, Any?>>) -> Unit {
    override fun invoke(data: MutableList<Pair<String, Any?>>) {
        data.add("current_page" to "Home")
    }
}
