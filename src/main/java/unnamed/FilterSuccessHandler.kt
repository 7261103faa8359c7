/*
 * Posts the fetched filter data to filterMutable as ResourceSuccess; null data is wrapped and
 * posted as well, not skipped.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.FilterModel

class FilterSuccessHandler(private val viewModel: VehicleViewModel) : (FilterModel.Data?) -> Unit {

    override fun invoke(data: FilterModel.Data?) {
        viewModel.handleFilterSuccess(data)
    }

    private fun VehicleViewModel.handleFilterSuccess(data: FilterModel.Data?) {
        filterMutable.postValue(Resource.ResourceSuccess(data))
    }

}
