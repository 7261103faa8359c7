/*
 * Logs each activity lifecycle callback with a tag and the activity's simple class name. The
 * started, resumed, paused and stopped events are also forwarded to ActivityTracker.tracker. The
 * created, destroyed and save-state events are only logged. It receives these callbacks only once
 * it is registered on an Application.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

class GlobalActivityLifecycleObserver: Application.ActivityLifecycleCallbacks {

    /**
     * Prefix on every log line, so this class's messages can be filtered together.
     */
    private val tag = "Core_GlobalActivityLifecycleObserver"

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        Logger.print { "$tag onActivityCreated(): ${activity.javaClass.simpleName}" }
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.print { "$tag onActivityDestroyed(): ${activity.javaClass.simpleName}" }
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.print { "$tag onActivityPaused(): ${activity.javaClass.simpleName}" }
        // Each of the four forwarded events reaches the tracker only after it has been logged.
        ActivityTracker.tracker.onPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.print { "$tag onActivityResumed(): ${activity.javaClass.simpleName}" }
        ActivityTracker.tracker.onResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        Logger.print { "$tag onActivitySaveInstanceState(): ${activity.javaClass.simpleName}" }
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.print { "$tag onActivityStarted(): ${activity.javaClass.simpleName}" }
        ActivityTracker.tracker.onStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.print { "$tag onActivityStopped(): ${activity.javaClass.simpleName}" }
        ActivityTracker.tracker.onStopped(activity)
    }

}
