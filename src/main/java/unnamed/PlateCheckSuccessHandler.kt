package unnamed

/**
 * Plate check handler that sets the plate checking flag to false
 */
class PlateCheckSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (String, ApiResult<*>) -> Unit {
    /**
     * A completed check clears the flag, whatever the number or result holds.
     */
    override fun invoke(number: String, result: ApiResult<*>) {
        vm.plateCheckingLive.value = false
    }
}
