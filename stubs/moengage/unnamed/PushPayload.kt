// Stand-ins for the MoEngage push module's parts that the mirror PushPayloadValidator checks: the push message it is
// given (PushPayload: type, title and the notification text), the push state of an instance, and the notification
// settings of the push config (PushConfig in the build holds none: no channel is configured, resource id -1).
package unnamed

import android.content.Context

/** A received push message: its type, title and notification text. */
class PushPayload(val type: String, val title: String, val body: NotificationText)

/** The push state of an instance: enabled when the SDK is enabled for it. */
object PushStateProvider {
    fun getState(context: Context, sdkInstance: SdkInstance): SdkStatus = SdkStatus(SdkUtils.isSdkEnabled(sdkInstance))
}

class NotificationChannelResource(val resourceId: Int)

class PushNotificationSettings(val channel: NotificationChannelResource)

val PushConfig.notification: PushNotificationSettings get() = PushNotificationSettings(NotificationChannelResource(-1))
