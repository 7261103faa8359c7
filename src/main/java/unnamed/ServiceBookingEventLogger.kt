/*
 * Appends fixed, non-null attributes for a service-booking prompt shown because the user has no
 * vehicle yet.
 */
package unnamed

object ServiceBookingEventLogger : (MutableList<Pair<String, Any>>) -> Unit {
    override fun invoke(data: MutableList<Pair<String, Any>>) {
        data.add("current_page" to "HOME")
        data.add("user_access" to "SERVICE_BOOKING")
        data.add("show_reason" to "NEED_VEHICLE_TO_USE_FEATURES")
    }
}
