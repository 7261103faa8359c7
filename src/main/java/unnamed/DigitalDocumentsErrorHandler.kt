/*
 * Handles a failed digital-document load by refreshing the view model, posting false to
 * emailSendingMutable, then posting one event on errorEvent.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDigitalDocumentModel

class DigitalDocumentsErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<out List<VehicleDigitalDocumentModel.Data>>) -> Unit {

    override fun invoke(message: String, state: ApiResult<out List<VehicleDigitalDocumentModel.Data>>) {
        viewModel.handleDigitalDocumentsError(message, state)
    }

    private fun VehicleViewModel.handleDigitalDocumentsError(message: String, state: ApiResult<out List<VehicleDigitalDocumentModel.Data>>) {
        // Only the event differs: ApiTokenExpired yields ErrorTokenExpired, and any other state
        // yields ErrorResource with the message.
        if (state !is ApiResult.ApiTokenExpired) {
            refreshViewModel()
            emailSendingMutable.postValue(false)
            errorEvent.postValue(ResultEvent.ErrorResource(message))
        } else {
            refreshViewModel()
            emailSendingMutable.postValue(false)
            errorEvent.postValue(ResultEvent.ErrorTokenExpired(message))
        }
    }

}
