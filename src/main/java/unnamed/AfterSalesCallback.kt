/*
 * Callback that wraps a loaded after-sales model as a success resource and posts it to the view
 * model's afterSalesMutable.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel

class AfterSalesCallback(private val viewModel: VehicleViewModel) :
    Function1<AfterSalesDataModel?, Unit> {
    override fun invoke(p1: AfterSalesDataModel?) { onAfterSalesLoaded(p1) }
    fun onAfterSalesLoaded(model: AfterSalesDataModel?) {
        // A null model posts nothing, so observers keep the state they last received.
        model?.let {
            viewModel.afterSalesMutable.postValue(
                Resource.ResourceSuccess(it)
            )
        }
    }
}
