/*
 * Fills the caller's list for a need-vehicle screen: current_page HOME, user_access when the
 * UserNeedCreateVehicle link is one of three deep links, and show_reason
 * NEED_VEHICLE_TO_USE_FEATURES.
 */
package unnamed

class NeedVehicleScreenEvent(
    private val navigationEvent: HomeScreenViewModel.NavigationEvent
) : Function1<MutableList<Pair<String, Any?>>, Unit> {

    override fun invoke(params: MutableList<Pair<String, Any?>>) {

        params.add("current_page" to "HOME")

        // Throws ClassCastException unless given UserNeedCreateVehicle.
        navigationEvent as HomeScreenViewModel.NavigationEvent.UserNeedCreateVehicle
        val source = navigationEvent.link

        // A link outside these three adds nothing here.
        when (source) {
            "sellara://testdrive?type=main"     -> params.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> params.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main"        -> params.add("user_access" to "MY_VEHICLE")
        }

        params.add("show_reason" to "NEED_VEHICLE_TO_USE_FEATURES")
    }
}
