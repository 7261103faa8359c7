/*
 * Wraps an optional value as a ViewState; value defaults to null.
 */
package unnamed

class ValueHolder<T>(
    val value : T? = null
) : ViewState {
}
