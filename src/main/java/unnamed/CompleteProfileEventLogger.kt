/*
 * Appends home-page analytics attributes for a prompt shown because the user must complete their
 * profile first.
 */
package unnamed

class CompleteProfileEventLogger(val event: BetterModeViewModel.BetterModeEvent) :
    (MutableList<Pair<String, Any?>>) -> Unit {
    override fun invoke(data: MutableList<Pair<String, Any?>>) {
        data.add("current_page" to "HOME")
        // Only the three links below add user_access and any other link adds none; an event of any
        // other subtype throws ClassCastException here.
        when ((event as BetterModeViewModel.BetterModeEvent.UserNeedUpdateProfile).link) {
            "sellara://testdrive?type=main" -> data.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> data.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main" -> data.add("user_access" to "MY_VEHICLE")
        }
        data.add("show_reason" to "NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES")
    }
}
