/*
 * Receives a list whose elements may be null.
 */
package unnamed

interface ListCallback<T> {
    fun onListReceived(list: List<T?>)
}
