/*
 * Handles a sales load. It always first sets scope to a generic error built from the message and
 * refreshes the view model. It then picks the go-to-sales state from listSales: Empty when there
 * are no sales, otherwise GotoSales carrying listSales serialized as JSON plus the response's
 * data_id.
 */
package unnamed

import com.google.gson.Gson
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleResponseModel
import unnamed.VehicleViewModel

class SalesLoadCallback(private val viewModel: VehicleViewModel) :
    Function2<VehicleResponseModel?, String?, Unit> {
    override fun invoke(p1: VehicleResponseModel?, p2: String?) { onSalesLoaded(p1, p2) }
    fun onSalesLoaded(model: VehicleResponseModel?, msg: String?) {
        viewModel.scope.value = ResultEvent.ErrorGeneric(msg)
        if (viewModel.listSales.isEmpty()) {
            viewModel.refreshViewModel()
            viewModel.gotoSalesStateMutable.value =
                VehicleViewModel.GotoSalesState.Empty
        } else {
            viewModel.refreshViewModel()
            // When sales exist but the model is null, the go-to-sales state is left unchanged; a
            // null data_id is sent as the text null.
            model?.let {
                viewModel.gotoSalesStateMutable.value =
                    VehicleViewModel.GotoSalesState.GotoSales(
                        Gson().toJson(viewModel.listSales),
                        it.data_id.toString()
                    )
            }
        }
    }
}
