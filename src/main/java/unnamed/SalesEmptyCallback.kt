/*
 * Callback that sets scope to a generic error built from the message. When listSales is empty, it
 * also switches the go-to-sales state to Empty; the first argument is ignored.
 */
package unnamed

import unnamed.VehicleViewModel

class SalesEmptyCallback(private val viewModel: VehicleViewModel) :
    Function2<Any?, String?, Unit> {
    override fun invoke(p1: Any?, p2: String?) { onSalesEmpty(p1, p2) }
    fun onSalesEmpty(unused: Any?, msg: String?) {
        viewModel.scope.value = ResultEvent.ErrorGeneric(msg)
        if (viewModel.listSales.isEmpty()) {
            viewModel.gotoSalesStateMutable.value =
                VehicleViewModel.GotoSalesState.Empty
        }
    }
}
