/*
 * Callback that sets scope to a resource error from the message. Only when listSales is empty does
 * it post a success resource to emailResultMutable, holding the data's string form and the
 * message.
 */
package unnamed

import unnamed.VehicleViewModel

class SalesErrorCallback(private val viewModel: VehicleViewModel) :
    Function2<Any?, String?, Unit> {
    override fun invoke(p1: Any?, p2: String?) { onSalesFailure(p1, p2) }
    fun onSalesFailure(data: Any?, msg: String?) {
        viewModel.scope.value = ResultEvent.ErrorResource(msg)
        if (viewModel.listSales.isEmpty()) {
            viewModel.emailResultMutable.postValue(
                Resource.ResourceSuccess(data.toString(), msg)
            )
        }
    }
}
