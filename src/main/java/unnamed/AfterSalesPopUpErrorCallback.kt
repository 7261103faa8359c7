/*
 * Error callback that posts a failure resource with the given message to afterSalesPopupMutable,
 * the value the pop-up success callback fills.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesPopUpDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.viewmodel.VehicleViewModel

class AfterSalesPopUpErrorCallback(private val viewModel: VehicleViewModel) :
    Function2<String, ApiResult<AfterSalesPopUpDataModel>, Unit> {
    override fun invoke(p1: String, p2: ApiResult<AfterSalesPopUpDataModel>) { onAfterSalesPopUpError(p1, p2) }
    fun onAfterSalesPopUpError(message: String, state: ApiResult<AfterSalesPopUpDataModel>) {
        // The result state is ignored, so every error kind yields the same failure.
        viewModel.afterSalesPopupMutable.postValue(Resource.Failure(message))
    }
}
