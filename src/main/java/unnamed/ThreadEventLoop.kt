@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlinx.coroutines.EventLoop
import kotlinx.coroutines.DefaultExecutor
import kotlinx.coroutines.EventLoopImplBase as EventLoopBase
import java.util.concurrent.locks.LockSupport

public abstract class ThreadEventLoop : EventLoop() {

    /**
     * Tasks go to the shared default executor, never to this one, which is why the check below rejects
     * self-scheduling.
     */
    public fun scheduleTask(from : Long, to : EventLoopBase.DelayedTask) {
        if (DebugFlags.assertionsEnabled) {
            // the shared loop must not hand tasks to itself
            if ((this as Any) === DefaultExecutor) {
                throw AssertionError()
            }
        }
        DefaultExecutor.schedule(from, to)
    }

    @Suppress("DEPRECATION")
    public fun wakeUp() {
        // The worker thread never unparks itself; only other threads wake it.
        val thread = workerThread()
        if (Thread.currentThread() !== thread) {
            AwaitUtils.getService()
            LockSupport.unpark(thread)
        }
    }

    public abstract fun workerThread(): Thread
}
