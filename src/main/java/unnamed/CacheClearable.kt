package unnamed

/** A cache that can forget everything it holds (on logout). */
interface CacheClearable {
    fun clearAll()
}
