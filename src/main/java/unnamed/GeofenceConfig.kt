/*
 * Holds whether geofencing is on; the default config turns it off.
 */
package unnamed

data class GeofenceConfig(
    val isGeofenceEnabled: Boolean
) {
    companion object {
        fun defaultConfig(): GeofenceConfig {
            return GeofenceConfig(
                isGeofenceEnabled = false
            )
        }
    }
}
