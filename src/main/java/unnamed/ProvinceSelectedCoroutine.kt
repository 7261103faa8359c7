/*
 * Turns the chosen province position into that entry's label and asks the view model for the
 * province's cities.
 */
package unnamed

suspend inline fun TradeInKendaraanDialog.provinceSelected(
    position: Int
){
    val viewModel = getDialogViewModel()
    val provinceAdapter = getAdapterProvince()
    val province = provinceAdapter.getItem(position).toString()
    viewModel.getCities(province)
}
