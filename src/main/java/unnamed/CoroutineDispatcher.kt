@file:OptIn(ExperimentalStdlibApi::class)
package unnamed

import java.io.Closeable

abstract class CoroutineDispatcher : CoroutineDispatcher2(), Closeable {

    /**
     * Looks up a CoroutineDispatcher2 element by key and yields null when it is not a
     * CoroutineDispatcher.
     */
    public companion object : ContextKey<CoroutineDispatcher2, CoroutineDispatcher>(CoroutineDispatcher2.Key, { it as? CoroutineDispatcher })


}
