// Stand-in for the MoEngage SDK's activity tracker that the mirror GlobalActivityLifecycleObserver forwards activity
// start/resume/pause/stop to. The SDK's engine that would track sessions and in-app screens is not rebuilt: no tracker
// is registered, so the forwarded calls end here.
package unnamed

import android.app.Activity

interface ActivityLifecycleTracker {
    fun onStarted(activity: Activity)
    fun onResumed(activity: Activity)
    fun onPaused(activity: Activity)
    fun onStopped(activity: Activity)
}

object ActivityTracker {
    var tracker: ActivityLifecycleTracker = object : ActivityLifecycleTracker {
        override fun onStarted(activity: Activity) {}
        override fun onResumed(activity: Activity) {}
        override fun onPaused(activity: Activity) {}
        override fun onStopped(activity: Activity) {}
    }
}
