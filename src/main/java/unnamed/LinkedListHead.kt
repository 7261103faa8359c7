package unnamed

internal open class LinkedListHead(cancellableCont: CancellableJob2) : LinkedListNode(true), CompletableHandle {
    /**
     * Must run before isEmptyCached is computed, since isChainEmpty reads parentHandle and
     * initializers run in declaration order.
     */
    init { initParent(cancellableCont) }
    override val isEmptyCached: Boolean = isChainEmpty()

    /**
     * Walks up the parent chain; true once an ancestor reports [isEmptyCached],
     * false as soon as a parent handle is missing or of another kind.
     */
    fun isChainEmpty(): Boolean {
        var cur = parentHandle
        if (cur !is ResumeOnCancelHandler) return false
        var node = cur.job
        while (!node.isEmptyCached) {
            cur = node.parentHandle
            if (cur !is ResumeOnCancelHandler) return false
            node = cur.job
        }
        return true
    }

    /**
     * A head always reports itself removed.
     */
    override val isRemoved get() = true
}
