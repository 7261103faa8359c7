/*
 * Pairs the chosen model with the brand currently picked in the brand spinner and asks the view
 * model for their trade-in variances.
 */
package unnamed

import android.widget.Spinner

suspend inline fun TradeInKendaraanDialog.modelSelected(position: Int) {
    val viewModel = getDialogViewModel()

    val brandAdapter = getAdapterBrand()
    // The brand comes from the spinner's current selection rather than a parameter, so a brand
    // must already be picked.
    val brandPosition = findChildView<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition
    val brand = brandAdapter.getItem(brandPosition).toString()

    val modelAdapter = this.getAdapterModel()
    val model = modelAdapter.getItem(position).toString()
    viewModel.getVarianceTradeIn(brand, model)
}
