/*
 * Error callback that posts a failure resource built from the message to afterSalesMutable, the
 * same value the after-sales success callback fills.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel

class AfterSalesErrorCallback(private val viewModel: VehicleViewModel) :
    Function2<String, ApiResult<AfterSalesDataModel>, Unit> {
    override fun invoke(p1: String, p2: ApiResult<AfterSalesDataModel>) { onAfterSalesError(p1, p2) }
    fun onAfterSalesError(message: String, state: ApiResult<AfterSalesDataModel>) {
        // The result state is not inspected, so every error kind posts the same failure.
        viewModel.afterSalesMutable.postValue(Resource.Failure(message))
    }
}
