/*
 * Stores a loaded car-model list in carModelsMutable.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel

class CarModelsResultHandler(private val viewModel: VehicleViewModel) : (List<CarModel.Data>?) -> Unit {

    override fun invoke(list: List<CarModel.Data>?) {
        viewModel.handleCarModels(list)
    }

    private fun VehicleViewModel.handleCarModels(list: List<CarModel.Data>?) {
        // A null list keeps the previous value; an empty list is still stored, by direct
        // assignment rather than postValue.
        if (list != null) {
            carModelsMutable.value = list
        }
    }

}
