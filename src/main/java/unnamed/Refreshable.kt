package unnamed

/**
 * Contract for something that exposes a count and can be refreshed on demand.
 */
interface Refreshable {
    val count: Int
    fun refresh()
}
