package unnamed

/**
 * The head is never removed: removeNode always throws and canRemove is false.
 */
internal open class HeadNode : BaseJob() {
    final override fun removeNode(): Boolean =
        throw IllegalStateException("head cannot be removed")

    override val canRemove: Boolean
        get() = false
}
