/*
 * Checks a police number for the customer through the repository, then sends success to
 * PlateSelectionHandler with the chosen plate and vehicle data, and failure to
 * PlateCheckErrorCallback.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostValidatePoliceNumberGetVehicle
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel

suspend fun checkPlateNumber(viewModel: RealtimeBookingViewModel, body: PostValidatePoliceNumberGetVehicle,
                             selectedPlateNumber: String?, vehicleData: VehicleModel.Data?, defaultCustomerId: String) {

    viewModel.getVehicleRepository.checkPoliceNumber(defaultCustomerId, body).let {
        viewModel.handleApiResultWithError(
            result = it,
            success = PlateSelectionHandler(viewModel,selectedPlateNumber,vehicleData),
            failure = PlateCheckErrorCallback(viewModel)
        )
    }
}
