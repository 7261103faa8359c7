/*
 * Posts insurance-benefit data as ResourceSuccess on insuranceBenefitMutable and then refreshes
 * the view model.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.InsuranceBenefitModel

class InsuranceBenefitResultHandler(private val viewModel: VehicleViewModel) : (InsuranceBenefitModel.Data?) -> Unit {

    override fun invoke(data: InsuranceBenefitModel.Data?) {
        viewModel.handleInsuranceBenefit(data)
    }

    private fun VehicleViewModel.handleInsuranceBenefit(data: InsuranceBenefitModel.Data?) {
        // There is no null check: null data is wrapped and posted, and the refresh still runs.
        insuranceBenefitMutable.postValue(Resource.ResourceSuccess(data))
        refreshViewModel()
    }

}
