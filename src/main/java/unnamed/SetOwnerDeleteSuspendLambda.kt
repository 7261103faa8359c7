/*
 * Passes deleteVehicleRevamp to a deleteVehicleRevamp call and suspends until it returns.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp

suspend fun VehicleViewModel.setOwnerBeforeDeleteVin(deleteVehicleRevamp: DeleteVehicleRevamp) {
    deleteVehicleRevamp(deleteVehicleRevamp)
}
