/*
 * Callback that wraps a loaded after-sales pop-up model as a success resource and posts it to the
 * view model's afterSalesPopupMutable.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesPopUpDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel

class AfterSalesPopUpCallback(private val viewModel: VehicleViewModel) :
    Function1<AfterSalesPopUpDataModel?, Unit> {
    override fun invoke(p1: AfterSalesPopUpDataModel?) { onAfterSalesPopUpLoaded(p1) }
    fun onAfterSalesPopUpLoaded(model: AfterSalesPopUpDataModel?) {
        // Null input posts nothing and leaves the previous pop-up state in place.
        model?.let {
            viewModel.afterSalesPopupMutable.postValue(
                Resource.ResourceSuccess(it)
            )
        }
    }
}
