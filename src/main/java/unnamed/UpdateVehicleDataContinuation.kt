/*
 * Sends vehicle data for the customer with null parts removed, and routes the result to
 * VehicleSuccessCallback or VehicleErrorCallback.
 */
package unnamed

import okhttp3.RequestBody

suspend fun updateVehicleData(
    viewModel: RealtimeBookingViewModel,
    body: Map<String, RequestBody?>, defaultCustomerId: String,

) {
    // Example: {"a" to x, "b" to null} becomes {"a" to x}.
    viewModel.vehicleRepository.addEditVehicle2(defaultCustomerId, body.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(), null).let {
        viewModel.handleApiResultWithError(
            result = it,
            success = VehicleSuccessCallback(viewModel),
            failure = VehicleErrorCallback(viewModel)
        )
    }
}
