/*
 * Checks a plate number through the view model's getVehicleRepository and passes the result, with
 * a fresh error handler and success handler, to handleApiResultWithError. PlateCheckErrorHandler
 * sets _isPlateNumberChecking to true and PlateCheckSuccessHandler sets it to false.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostValidatePoliceNumberGetVehicle

/**
 * Named class for checkPlateNumber coroutine
 */
class CheckPlateNumberCoroutine(
    private val vm: RealtimeBookingViewModel,
    private val vehicle: PostValidatePoliceNumberGetVehicle
) {
    suspend operator fun invoke(pendingInput: String) {
        val repository = vm.getVehicleRepository
        val result = repository.checkPoliceNumber(pendingInput, vehicle)
        vm.handleApiResultWithError(
            result,
            PlateCheckErrorHandler(vm),
            PlateCheckSuccessHandler(vm)
        )
    }
}
