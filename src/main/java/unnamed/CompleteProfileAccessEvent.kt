/*
 * Fills a key-value parameter list for a profile-completion prompt on the home page. current_page
 * HOME is always added first, then user_access when the UserNeedUpdateProfile event's link equals
 * one of three known deep links, then show_reason NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES.
 */
package unnamed

class CompleteProfileAccessEvent(
    private val navigationEvent: HomeScreenViewModel.NavigationEvent
) : Function1<MutableList<Pair<String, Any?>>, Unit> {

    override fun invoke(params: MutableList<Pair<String, Any?>>) {

        params.add("current_page" to "HOME")
        // Only UserNeedUpdateProfile passes this cast. Any other subtype throws ClassCastException
        // before show_reason is added.
        navigationEvent as HomeScreenViewModel.NavigationEvent.UserNeedUpdateProfile
        val source = navigationEvent.link

        // Exact string match only: the servicebooking link adds SERVICE_BOOKING, and any other
        // link, including one with extra query parameters, adds no user_access entry.
        when (source) {
            "sellara://testdrive?type=main"     -> params.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> params.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main"        -> params.add("user_access" to "MY_VEHICLE")
        }

        params.add("show_reason" to "NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES")
    }
}
