/*
 * On vehicle update success, hides loading; the response and message are not read.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleResponseModel

class VehicleSuccessCallback(private val viewModel: RealtimeBookingViewModel) : ((VehicleResponseModel, String) -> Unit) {
    override fun invoke(result: VehicleResponseModel, message: String) {
        viewModel.hideLoading()
    }
}
