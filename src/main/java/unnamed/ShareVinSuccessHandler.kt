/*
 * Posts a share-VIN success as ResourceSuccess holding both the data and the string argument;
 * neither is null-checked, so nulls are posted as received.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel

class ShareVinSuccessHandler(private val viewModel: VehicleViewModel) : (ShareVinMemberModel.Data?, String?) -> Unit {

    override fun invoke(data: ShareVinMemberModel.Data?, s: String?) {
        viewModel.handleShareVinSuccess(data, s)
    }

    private fun VehicleViewModel.handleShareVinSuccess(data: ShareVinMemberModel.Data?, s: String?) {
        shareVinMemberMutable.postValue(Resource.ResourceSuccess(data, s))
    }

}
