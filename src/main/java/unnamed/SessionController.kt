/*
 * Declares a mutable index and ThreadSafeHeap state, and the suppressions allow that
 * coroutine-internal type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")
package unnamed

import kotlinx.coroutines.internal.ThreadSafeHeap

internal interface SessionController {
    var index: Int
    var state: ThreadSafeHeap<*>
}
