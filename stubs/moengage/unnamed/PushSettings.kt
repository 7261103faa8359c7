// Stand-in for the MoEngage SDK's notification display settings (NotificationMetaConfig) that the mirror PushConfig
// holds: plain values with the SDK's defaults (one notification at a time in the drawer, back stack built on click,
// large icon shown).
package unnamed

class MetaConfig(
    val isMultipleNotificationInDrawerEnabled: Boolean,
    val isBuildingBackStackEnabled: Boolean,
    val isLargeIconDisplayEnabled: Boolean
) {
    override fun toString() = "MetaConfig(isMultipleNotificationInDrawerEnabled=$isMultipleNotificationInDrawerEnabled, " +
        "isBuildingBackStackEnabled=$isBuildingBackStackEnabled, isLargeIconDisplayEnabled=$isLargeIconDisplayEnabled)"

    companion object {
        fun createDefault() = MetaConfig(false, true, true)
    }
}

/** A push campaign's payload as the SDK reads it from a message: campaign id, the message data, expiry time. */
class StorageKey(val campaignId: String, val payload: android.os.Bundle, val expiryTime: Long)
