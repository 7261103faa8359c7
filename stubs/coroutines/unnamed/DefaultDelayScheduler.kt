// Stand-in for kotlinx.coroutines' default Delay (DefaultExecutor) as the copies' DelayScheduler that DefaultSpec.kt
// holds: once timeMillis have passed it resumes the continuation with Unit, undispatched, on the served DefaultExecutor's
// thread, as the served scheduleResumeAfterDelay does; the timer is dropped when the continuation is cancelled first.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.DefaultExecutor

internal object DefaultDelayScheduler : DelayScheduler {
    override fun scheduleResume(timeMillis: Long, continuation: CancellableCont<Unit>) {
        val resume = Runnable { continuation.resumeUndispatched(DefaultExecutor, Unit) }
        val handle = DefaultExecutor.invokeOnTimeout(timeMillis, resume, continuation.context)
        continuation.invokeOnCancellation { handle.dispose() }
    }
}
