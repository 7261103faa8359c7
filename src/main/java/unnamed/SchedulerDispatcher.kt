/*
 * Backs a coroutine dispatcher with the internal CoroutineScheduler. It runs a task on the
 * scheduler and falls back to DefaultExecutor when the scheduler rejects it. The file-level
 * suppressions allow access to internal coroutine types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.DefaultExecutor
import kotlinx.coroutines.scheduling.TaskContext
import kotlinx.coroutines.scheduling.CoroutineScheduler as Scheduler
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext

abstract class SchedulerDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleWorkerKeepAliveNs: Long,
    private val schedulerName: String,
) : CoroutineDispatcher() {
    /**
     * Keeps the default idle keep-alive and fills in default pool sizes and name.
     */
    constructor(
        corePoolSize: Int = SchedulerDefaults.CORE_POOL_SIZE,
        maxPoolSize: Int = SchedulerDefaults.MAX_POOL_SIZE,
        schedulerName: String = "DefaultDispatcher",
    ) : this(corePoolSize, maxPoolSize, SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS, schedulerName)

    /**
     * The scheduler is built eagerly from the constructor parameters when the object is created.
     */
    private var scheduler: Scheduler = createScheduler()

    fun createScheduler() = Scheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    /**
     * Unlike dispatch, this passes the TaskContext and the fairness flag through. On rejection, it
     * wraps the block as a scheduler task so that context reaches DefaultExecutor.
     */
    fun dispatchToScheduler(block: Runnable, context: TaskContext, fair: Boolean) {
        try {
            // Use the scheduler to dispatch the task
            scheduler.dispatch(block, context, fair)
        } catch (e: RejectedExecutionException) {
            // Fall back to the DefaultExecutor if dispatching to the scheduler is rejected
            DefaultExecutor.enqueue(scheduler.createTask(block, context))
        }
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            scheduler.dispatch(block)
        } catch (e: RejectedExecutionException) {
            DefaultExecutor.dispatch(context, block)
        }
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        try {
            // tailDispatch marks the task as a yield, so the scheduler does not run it ahead of
            // waiting work; on rejection the yield goes to DefaultExecutor.
            scheduler.dispatch(block, tailDispatch = true)
        } catch (e: RejectedExecutionException) {
            DefaultExecutor.dispatchYield(context, block)
        }
    }
}
