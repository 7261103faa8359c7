// Stand-in for the MoEngage SDK's push-notification settings (NotificationConfig) that MyApp hands to the builder.
package unnamed

class NotificationConfig(
    val smallIcon: Int,
    val largeIcon: Int,
    val notificationColor: Int,
    val isMultipleNotificationInDrawerEnabled: Boolean
)
