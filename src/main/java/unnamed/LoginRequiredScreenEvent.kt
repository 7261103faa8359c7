/*
 * Appends login-required screen parameters to the caller's list: current_page HOME, user_access
 * when the UserNotLoggedIn link equals one of three deep links, and a fixed login show_reason. It
 * mutates the list in place.
 */
package unnamed

class LoginRequiredScreenEvent(
    private val navigationEvent: HomeScreenViewModel.NavigationEvent
) : Function1<MutableList<Pair<String, Any?>>, Unit> {

    override fun invoke(params: MutableList<Pair<String, Any?>>) {

        params.add("current_page" to "HOME")
        // Requires UserNotLoggedIn, or the cast throws before any reason is added.
        navigationEvent as HomeScreenViewModel.NavigationEvent.UserNotLoggedIn
        val source = navigationEvent.link

        // The match is on the whole string, so for example the testdrive link adds TEST_DRIVE.
        when (source) {
            "sellara://testdrive?type=main"     -> params.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> params.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main"        -> params.add("user_access" to "MY_VEHICLE")
        }

        params.add("show_reason" to "LOGIN_REQUIRED_TO_ACCESS_FEATURES")
    }
}
