/*
 * Turns the chosen brand position into that entry's label and asks the view model for the brand's
 * trade-in models.
 */
package unnamed

suspend inline fun TradeInKendaraanDialog.brandSelected(
    position: Int
){
    val viewModel = getDialogViewModel()
    val brandAdapter = getAdapterBrand()
    val brand = brandAdapter.getItem(position).toString()
    viewModel.getModelTradeIn(brand)
}
