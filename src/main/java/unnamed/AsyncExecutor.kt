/*
 * Runs work off the caller's thread. `execute` uses a cached pool, so tasks may run at the same
 * time, while `submit` queues tasks on one thread, so they run one after another in order.
 * Failures when handing work to a pool are logged and dropped.
 */
package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AsyncExecutor {
    private val tag = "Core_AsyncHandler"
    private val cachedExecutor: ExecutorService = Executors.newCachedThreadPool()
    private val singleExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(job: TaggedRunnable, onComplete: (TaggedRunnable) -> Unit) {
        // `onComplete` runs on the worker thread after the job returns, and only if the job did
        // not throw.
        execute(Runnable {
            job.runnable.run()
            onComplete.invoke(job)
        })
    }

    fun execute(runnable: Runnable) {
        try {
            cachedExecutor.execute(runnable)
        } catch (e: Throwable) {
            Logger.log(1, e) { "$tag execute() : " }
        }
    }

    fun submit(job: TaggedRunnable, onComplete: (TaggedRunnable) -> Unit) {
        submit(Runnable {
            job.runnable.run()
            onComplete.invoke(job)
        })
    }

    fun submit(runnable: Runnable) {
        try {
            singleExecutor.submit(runnable)
        } catch (e: Throwable) {
            Logger.log(1, e) { "$tag submit() : " }
        }
    }
}
