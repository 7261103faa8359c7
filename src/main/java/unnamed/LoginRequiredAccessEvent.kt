/*
 * Builds the parameter list for a login prompt shown from the home page. It adds current_page
 * HOME, then an optional user_access taken from the UserNotLoggedIn event's deep link, then
 * show_reason LOGIN_REQUIRED_TO_ACCESS_FEATURES, in that order.
 */
package unnamed

class LoginRequiredAccessEvent(
    private val navigationEvent: HomeScreenViewModel.NavigationEvent
) : Function1<MutableList<Pair<String, Any?>>, Unit> {

    override fun invoke(params: MutableList<Pair<String, Any?>>) {

        params.add("current_page" to "HOME")

        // The cast fails for anything but UserNotLoggedIn. An unmatched source leaves user_access out.
        navigationEvent as HomeScreenViewModel.NavigationEvent.UserNotLoggedIn
        val source = navigationEvent.link

        // For example, the vehicle deep link maps to MY_VEHICLE.
        when (source) {
            "sellara://testdrive?type=main"     -> params.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> params.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main"        -> params.add("user_access" to "MY_VEHICLE")
        }

        params.add("show_reason" to "LOGIN_REQUIRED_TO_ACCESS_FEATURES")
    }
}
