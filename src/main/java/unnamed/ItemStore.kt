/*
 * Declares three operations over a non-null item type E, leaving their behavior to
 * implementations.
 */
package unnamed

import kotlinx.coroutines.internal.OpDescriptor

internal interface ItemStore<E : Any> {

    fun save(item: E, params: OpDescriptor): Tag

    fun delete(item: E)

    fun fetch(): Any
}
