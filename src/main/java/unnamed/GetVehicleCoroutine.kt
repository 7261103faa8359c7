/*
 * Fetches vehicles through getVehicleRepository.fetchVehicleRtb and hands the result, with
 * VehicleListSuccessHandler, to the view model's handleApiResponse.
 */
package unnamed

/**
 * Named class for getVehicle coroutine
 */
class GetVehicleCoroutine(
    private val vm: RealtimeBookingViewModel
) {
    suspend operator fun invoke(pendingInput: String) {
        val result = vm.getVehicleRepository.fetchVehicleRtb(pendingInput)
        vm.handleApiResponse(result, VehicleListSuccessHandler(vm))
    }
}
