/*
 * Calls vm.save with the plate number and vehicle captured at construction, whatever arguments it
 * is invoked with. Either saved value may be null.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel

class PlateSelectionHandler(
    private val vm: RealtimeBookingViewModel,
    private val number: String?,
    private val vehicle: VehicleModel.Data?
) : (Any?, String?) -> Unit {
    override fun invoke(p1: Any?, p2: String?) {
        vm.save(number, vehicle)
    }
}
