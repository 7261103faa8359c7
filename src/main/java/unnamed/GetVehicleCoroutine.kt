package unnamed

/**
 * Named class for getVehicle coroutine
 */
class GetVehicleCoroutine(
    private val vm: RealTimeServiceBookingViewModel
) {
    suspend operator fun invoke(pendingInput: String) {
        // Fetches from the vehicle repository rather than getRepository, passing pendingInput.
        val result = vm.getGetVehicleRepository().fetchVehicleRtb(pendingInput)
        vm.handleApiResultSimple(result, VehicleListSuccessHandler(vm))
    }
}
