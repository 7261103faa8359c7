/*
 * Appends home-page parameters for a complete-profile screen to the caller's list: current_page,
 * then user_access mapped from the UserNeedUpdateProfile link when it is a known deep link, then a
 * fixed show_reason. Entries are added in this order and are never removed.
 */
package unnamed

class CompleteProfileScreenEvent(
    private val navigationEvent: HomeScreenViewModel.NavigationEvent
) : Function1<MutableList<Pair<String, Any?>>, Unit> {

    override fun invoke(params: MutableList<Pair<String, Any?>>) {

        params.add("current_page" to "HOME")
        // The cast fails unless the event is UserNeedUpdateProfile. A current_page entry is already
        // added when that happens.
        val naviEvent = navigationEvent as HomeScreenViewModel.NavigationEvent.UserNeedUpdateProfile
        val source = naviEvent.link

        // For example, the testdrive deep link adds user_access TEST_DRIVE, giving three entries
        // in all, while an unknown link gives two.
        when (source) {
            "sellara://testdrive?type=main"     -> params.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> params.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main"        -> params.add("user_access" to "MY_VEHICLE")
        }

        params.add("show_reason" to "NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES")
    }
}
