// Stand-ins for the MoEngage push module's notification-permission pieces that PermissionHandler.kt calls (the push
// module is absent, as in an app built without it): the permission state is tracked as an event with the instance's
// data (SdkUtils.track; nothing is sent), and a granted permission creates no notification channel, it is logged.
package unnamed

import android.content.Context
import android.os.Bundle
import org.json.JSONObject

/** Records one instance's notification permission state. */
class PermissionStateUpdater(private val sdkInstance: SdkInstance) {
    fun updatePermissionState(context: Context, state: Boolean, source: String, payload: Bundle?) {
        val attributes = JSONObject().put("state", state).put("source", source)
        payload?.keySet()?.forEach { key -> attributes.put(key, payload.get(key)) }
        SdkUtils.track(context, Event("notification_permission_state", attributes), sdkInstance)
    }
}

/** The push module's helper: with the module absent a granted permission only is logged. */
class PushBaseHelper private constructor() {
    fun onPermissionGranted(context: Context) {
        AppLogger.print(4) { "PushBaseHelper onPermissionGranted() : the push module is absent, no channel is created" }
    }

    companion object {
        private val helper by lazy { PushBaseHelper() }

        fun getInstance(): PushBaseHelper = helper
    }
}
