/*
 * Adds home-page parameters for a prompt telling the user a vehicle is needed. The
 * UserNeedCreateVehicle event's link is mapped to a user_access value when it matches a known deep
 * link, and show_reason NEED_VEHICLE_TO_USE_FEATURES always comes last.
 */
package unnamed

class NeedVehicleAccessEvent(
    private val navigationEvent: HomeScreenViewModel.NavigationEvent
) : Function1<MutableList<Pair<String, Any?>>, Unit> {

    override fun invoke(params: MutableList<Pair<String, Any?>>) {

        params.add("current_page" to "HOME")
        // The cast throws ClassCastException unless the event is UserNeedCreateVehicle, so callers
        // must only pass that subtype.
        navigationEvent as HomeScreenViewModel.NavigationEvent.UserNeedCreateVehicle

        val source = navigationEvent.link

        when (source) {
            "sellara://testdrive?type=main"     -> params.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> params.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main"        -> params.add("user_access" to "MY_VEHICLE")
        }

        params.add("show_reason" to "NEED_VEHICLE_TO_USE_FEATURES")
    }
}
