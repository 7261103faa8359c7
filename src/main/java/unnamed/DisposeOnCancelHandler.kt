package unnamed

internal class DisposeOnCancelHandler(@JvmField val disposable: DisposableResource) : AbstractUiBase() {
    /**
     * Any error, even null, disposes the wrapped resource.
     */
    override fun onError(e: Throwable?) {
        disposable.dispose()
    }

    override fun toString(): String = "DisposeOnCancel[$disposable]"
}
