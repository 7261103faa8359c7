/*
 * Singleton holding one StateListener list, returned by getItems as a List.
 */
package unnamed

object SharedListHolder {
    private val items: ArrayList<StateListener> = ArrayList<StateListener>()

    fun getItems(): List<StateListener> {
        return items
    }
}
