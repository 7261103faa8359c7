/*
 * Error callback that posts the Loading welcome-note state when loading welcome notes fails.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.WelcomeNoteVehicleModel

class WelcomeNoteErrorCallback(private val viewModel: VehicleViewModel) :
    Function2<String, ApiResult<List<WelcomeNoteVehicleModel>>, Unit> {
    override fun invoke(p1: String, p2: ApiResult<List<WelcomeNoteVehicleModel>>) { onWelcomeNotesError(p1, p2) }
    fun onWelcomeNotesError(message: String, state: ApiResult<List<WelcomeNoteVehicleModel>>) {
        // Both the message and the result state are discarded, and Loading is posted in place of
        // any failure state.
        viewModel.welcomeNoteStateMutable.postValue(VehicleViewModel.WelcomeNoteState.Loading)
    }
}
