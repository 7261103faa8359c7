/*
 * Head node that never counts as removed; any remove() call throws.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package unnamed

internal open class HeadNode : BaseJob() {
    final override fun remove(): Boolean =
        throw IllegalStateException("head cannot be removed")

    override val isRemoved: Boolean
        get() = false
}
