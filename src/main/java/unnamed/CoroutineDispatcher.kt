@file:OptIn(ExperimentalStdlibApi::class)
package unnamed

import java.io.Closeable

abstract class CoroutineDispatcher : kotlinx.coroutines.CoroutineDispatcher(), Closeable {

    /**
     * Looks up a kotlinx.coroutines CoroutineDispatcher element by key and yields null when it is not a
     * CoroutineDispatcher.
     */
    public companion object : ContextKey<kotlinx.coroutines.CoroutineDispatcher, CoroutineDispatcher>(kotlinx.coroutines.CoroutineDispatcher.Key, { it as? CoroutineDispatcher })


}
