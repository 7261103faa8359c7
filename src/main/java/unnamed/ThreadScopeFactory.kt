/*
 * Builds a coroutine event loop bound to the calling thread; the suppressions let it use
 * kotlinx.coroutines internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
package unnamed

import kotlinx.coroutines.BlockingEventLoop
import kotlinx.coroutines.EventLoop

fun createThreadScope(): EventLoop {
    return BlockingEventLoop(Thread.currentThread())
}
