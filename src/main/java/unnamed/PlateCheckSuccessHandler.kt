package unnamed

/**
 * Plate check handler that sets the plate checking flag to false
 */
class PlateCheckSuccessHandler(
    private val vm: RealtimeBookingViewModel
) : (String, ApiResult<*>) -> Unit {
    /**
     * A completed check clears the flag, whatever the number or result holds.
     */
    override fun invoke(number: String, result: ApiResult<*>) {
        vm._isPlateNumberChecking.value = false
    }
}
