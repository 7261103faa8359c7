package unnamed

import android.app.Activity

/** Holds the activity it is attached to (ServiceBookingActivity's binder). */
class ActivityBinder {
    var activity: Activity? = null
}

object ActivityBinderHelper {
    fun attach(binder: ActivityBinder, activity: Activity) {
        binder.activity = activity
    }
}
