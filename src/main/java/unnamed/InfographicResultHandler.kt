/*
 * Publishes a loaded infographic list as ResourceSuccess on infographicMutable, then refreshes the
 * view model.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleInfographicModel

class InfographicResultHandler(private val viewModel: VehicleViewModel) : (List<VehicleInfographicModel.Data>?) -> Unit {

    override fun invoke(list: List<VehicleInfographicModel.Data>?) {
        viewModel.handleInfographic(list)
    }

    private fun VehicleViewModel.handleInfographic(list: List<VehicleInfographicModel.Data>?) {
        // A null list posts nothing and skips the refresh; an empty list is still posted.
        if (list != null) {
            infographicMutable.postValue(Resource.ResourceSuccess(list))
            refreshViewModel()
        }
    }

}
