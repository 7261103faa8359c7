/*
 * Stateless parameter filler that appends current_page HOME and a type flag set to true.
 */
package unnamed

object HomePageTypeEvent : Function1<MutableList<Pair<String, Any?>>, Unit> {

    override fun invoke(params: MutableList<Pair<String, Any?>>) {
        params.add("current_page" to "HOME")
        params.add("type" to true)
    }
}
