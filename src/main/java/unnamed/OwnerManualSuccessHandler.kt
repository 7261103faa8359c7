/*
 * Owner-manual success callback: posts false to popupLoadingMutable, then publishes only the first
 * manual entry.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual

class OwnerManualSuccessHandler(
    private val vehicleViewModel: VehicleViewModel
) : Function1<List<OwnerManual.Data>?, Unit> {
    override fun invoke(value1: List<OwnerManual.Data>?) {
        vehicleViewModel.popupLoadingMutable.postValue(false)
        // A null or empty list posts nothing to ownerManualDataMutable.
        value1?.firstOrNull()?.let { vehicleViewModel.ownerManualDataMutable.postValue(it) }
    }
}
