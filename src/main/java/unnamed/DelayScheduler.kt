/*
 * Contract for scheduling when a cancellable Unit continuation resumes, in milliseconds.
 */
package unnamed

internal interface DelayScheduler {

    fun scheduleResume(timeMillis: Long, continuation: CancellableCont<Unit>)
}
