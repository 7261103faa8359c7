package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.InsuranceBenefitModel

class InsuranceBenefitErrorHandler(private val viewModel: VehicleViewModel) : (String, ApiResult<InsuranceBenefitModel.Data>) -> Unit {

    override fun invoke(message: String, state: ApiResult<InsuranceBenefitModel.Data>) {
        viewModel.handleInsuranceBenefitError(message, state)
    }

    /**
     * Same mapping as the other error handlers: refresh first, then ErrorTokenExpired for an
     * expired token or ErrorResource otherwise, both on errorEvent.
     */
    private fun VehicleViewModel.handleInsuranceBenefitError(message: String, state: ApiResult<InsuranceBenefitModel.Data>) {
        if (state !is ApiResult.ApiTokenExpired) {
            refreshViewModel()
            errorEvent.postValue(ResultEvent.ErrorResource(message))
        } else {
            refreshViewModel()
            errorEvent.postValue(ResultEvent.ErrorTokenExpired(message))
        }
    }

}
