package unnamed

/**
 * Plate check handler that sets the plate checking flag to true
 */
class PlateCheckErrorHandler(
    private val vm: RealtimeBookingViewModel
) : (Any?, String?) -> Unit {
    /**
     * Any failure sets the flag to true; both arguments are ignored.
     */
    override fun invoke(p1: Any?, message: String?) {
        vm._isPlateNumberChecking.value = true
    }
}
