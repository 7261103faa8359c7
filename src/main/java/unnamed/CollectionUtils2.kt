/*
 * Reverses the order of a list's elements in place through java.util.Collections.
 */
package unnamed

import java.util.Collections

open class CollectionUtils2 {
    companion object {

        @JvmStatic
        fun <T> reverseInPlace(collection: List<T>) {
            // The list is mutated directly, so the caller's list must accept element writes.
            Collections.reverse(collection)
        }
    }
}
