/*
 * Holds an optional close handler that receives a value of type T.
 */
package unnamed

data class Callbacks<T>(
    val onClose: ((T) -> Unit)? = null,
)
