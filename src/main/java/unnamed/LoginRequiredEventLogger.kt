/*
 * Appends home-page analytics attributes for a prompt shown because the user must log in before
 * using a feature.
 */
package unnamed

class LoginRequiredEventLogger(val event: BetterModeViewModel.BetterModeEvent) :
    (MutableList<Pair<String, Any?>>) -> Unit {
    override fun invoke(it: MutableList<Pair<String, Any?>>) {
        it.add("current_page" to "HOME")
        // Only the three links below add user_access and other links add none; an event that is
        // not UserNotLoggedIn makes this cast throw.
        when ((event as BetterModeViewModel.BetterModeEvent.UserNotLoggedIn).link) {
            "sellara://testdrive?type=main" -> it.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> it.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main" -> it.add("user_access" to "MY_VEHICLE")
        }
        it.add("show_reason" to "LOGIN_REQUIRED_TO_ACCESS_FEATURES")
    }
}
