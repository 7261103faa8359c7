// Stand-in for kotlinx.coroutines' LimitingDispatcher (1.5; the served 1.7.3 has no such class), as DefaultDispatcher.kt
// builds it for Dispatchers.IO: it runs blocks on its dispatcher, at most parallelism of them at once (through the served
// limitedParallelism); the task mode (1: probably blocking) is only kept. Like the original it cannot be closed.
package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlin.coroutines.CoroutineContext

@OptIn(ExperimentalCoroutinesApi::class)
internal class ParallelismLimitedDispatcher(
    dispatcher: kotlinx.coroutines.CoroutineDispatcher,
    parallelism: Int,
    private val name: String,
    val taskMode: Int
) : CoroutineDispatcher() {
    private val limited = dispatcher.limitedParallelism(parallelism)

    override fun dispatch(context: CoroutineContext, block: Runnable) = limited.dispatch(context, block)

    override fun close(): Unit = throw IllegalStateException("Close cannot be invoked on LimitingBlockingDispatcher")

    override fun toString(): String = name
}
