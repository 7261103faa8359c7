/*
 * Stops a scheduled executor when the app moves to the background, logging through the SDK
 * instance's logger; any Throwable is caught and logged, not propagated to the caller.
 */
package unnamed

import android.content.Context

import java.util.concurrent.ScheduledExecutorService

public class UserRegistrationHandler constructor(
    context: Context,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_UserRegistrationHandler"

    private var scheduler: ScheduledExecutorService? = null

    public var isScheduled = false
        private set

    fun onAppBackground() {
        try {
            // Copied to a local so the null and isShutdown checks apply to one value; an already
            // stopped scheduler is skipped without logging.
            val currentScheduler = scheduler
            if (currentScheduler != null && !currentScheduler.isShutdown) {
                sdkInstance.logger.log {
                    "$tag onAppBackground() : Shutting down scheduler."
                }
                // shutdownNow attempts to stop running tasks and discards queued ones.
                scheduler?.shutdownNow()
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag onAppBackground() : "
            }
        }
    }
}
