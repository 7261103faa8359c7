/*
 * Requests a price prediction for the given request, then hides the trade-in loading bar and
 * dismisses the dialog.
 */
package unnamed

import android.view.View
import android.widget.ProgressBar
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostPriceProduction

suspend inline fun TradeInKendaraanDialog.submitPrice(
    productionRequest: PostPriceProduction
){
    val viewModel = getDialogViewModel()
    viewModel.getPricePrediction(productionRequest)
    // These two steps run only after getPricePrediction has returned in the caller's coroutine.
    findChildView<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
    this.dismiss()
}
