/*
 * Publishes loaded digital documents as ResourceSuccess on digitalDocumentMutable and refreshes
 * the view model.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDigitalDocumentModel

class DigitalDocumentsResultHandler(private val viewModel: VehicleViewModel) : (List<VehicleDigitalDocumentModel.Data>?) -> Unit {

    override fun invoke(list: List<VehicleDigitalDocumentModel.Data>?) {
        viewModel.handleDigitalDocuments(list)
    }

    private fun VehicleViewModel.handleDigitalDocuments(list: List<VehicleDigitalDocumentModel.Data>?) {
        // emailSendingMutable is reset to false first, even when the list is null; a null list
        // skips both the post and the refresh.
        emailSendingMutable.postValue(false)
        if (list != null) {
            digitalDocumentMutable.postValue(Resource.ResourceSuccess(list))
            refreshViewModel()
        }
    }

}
