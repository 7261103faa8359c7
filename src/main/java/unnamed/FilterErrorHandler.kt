/*
 * Reports a failed filter fetch as Resource.Failure with the message on filterMutable.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.FilterModel

class FilterErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<FilterModel.Data>) -> Unit {

    override fun invoke(message: String, state: ApiResult<FilterModel.Data>) {
        viewModel.handleFilterError(message, state)
    }

    /**
     * The state is not checked: an expired token posts the same Failure as any other error.
     */
    private fun VehicleViewModel.handleFilterError(message: String, state: ApiResult<FilterModel.Data>) {
        filterMutable.postValue(Resource.Failure(message))
    }

}
