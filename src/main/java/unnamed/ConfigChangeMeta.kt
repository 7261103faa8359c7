/*
 * Mutable holder for the last shown in-app campaign and the activity name, class and orientation.
 */
package unnamed

class ConfigChangeMeta {

    var lastShownCampaign: InAppCampaign? = null
    var activityName: String? = null
    var activityClass: String? = null

    /**
     * Starts at -1 until assigned.
     */
    var activityOrientation: Int = -1

    override fun toString(): String {
        return "ConfigChangeMeta(lastShownCampaign=$lastShownCampaign, activityName=$activityName, activityOrientation=$activityOrientation)"
    }
}
