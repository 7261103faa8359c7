package unnamed

/**
 * Holds the global in-app state of the app
 */
internal class InAppGlobalState(
    val globalDelay: Long,
    val lastShowTime: Long,
    val currentDeviceTime: Long
) {
    /**
     * A plain class has no generated toString, so every field is listed here.
     */
    override fun toString(): String =
        "InAppGlobalState(globalDelay=$globalDelay, lastShowTime=$lastShowTime, currentDeviceTime=$currentDeviceTime)"
}
