/*
 * Wraps a handler lambda so each error callback forwards its cause directly to it.
 */
package unnamed

class CancelCallback (
        @JvmField
        val handler: (Throwable?) -> Unit
    ) : AbstractUiBase() {

    override fun onError(cause: Throwable?) = handler(cause)
    override fun toString() = "InvokeOnCancel[${getSimpleClassName(handler)}@${getIdentityHash(this)}]"
}
