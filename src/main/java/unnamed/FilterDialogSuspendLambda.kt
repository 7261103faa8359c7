/*
 * Fetches filter data for input, passing both filter handlers to handleResultWithCallbacks.
 */
package unnamed

suspend fun VehicleViewModel.fetchFilterDialogResult(input: String) = vehicleRepo.fetchFilterDialog(input).handleResultWithCallbacks(
    FilterSuccessHandler(this),
    FilterErrorHandler(this)
)
