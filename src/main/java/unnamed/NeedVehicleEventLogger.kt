/*
 * Appends home-page analytics attributes for a prompt shown because the user needs a vehicle
 * before using a feature.
 */
package unnamed

class NeedVehicleEventLogger(private val event: BetterModeViewModel.BetterModeEvent) :
    (MutableList<Pair<String, Any?>>) -> Unit {
    override fun invoke(it: MutableList<Pair<String, Any?>>) {
        it.add("current_page" to "HOME")
        // Only the three links below add user_access and other links add none; an event that is
        // not UserNeedCreateVehicle makes this cast throw.
        when ((event as BetterModeViewModel.BetterModeEvent.UserNeedCreateVehicle).link) {
            "sellara://testdrive?type=main" -> it.add("user_access" to "TEST_DRIVE")
            "sellara://servicebooking?type=main" -> it.add("user_access" to "SERVICE_BOOKING")
            "sellara://vehicle?type=main" -> it.add("user_access" to "MY_VEHICLE")
        }
        it.add("show_reason" to "NEED_VEHICLE_TO_USE_FEATURES")
    }
}
