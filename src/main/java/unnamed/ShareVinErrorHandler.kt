/*
 * Reports a failed share-VIN request: logs the message, then posts Resource.Failure with it to
 * shareVinMemberMutable.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel

class ShareVinErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<ShareVinMemberModel.Data>) -> Unit {

    override fun invoke(message: String, state: ApiResult<ShareVinMemberModel.Data>) {
        viewModel.handleShareVinError(message, state)
    }

    private fun VehicleViewModel.handleShareVinError(message: String, state: ApiResult<ShareVinMemberModel.Data>) {
        // The state is not examined, so an expired token is logged and posted like any other
        // error.
        Logger2.log("cek error = $message")
        shareVinMemberMutable.postValue(Resource.Failure(message))
    }

}
