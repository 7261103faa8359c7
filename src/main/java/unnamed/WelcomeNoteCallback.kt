/*
 * Callback that posts a Success welcome-note state holding the received list.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.WelcomeNoteVehicleModel

class WelcomeNoteCallback(private val viewModel: VehicleViewModel) :
    Function1<List<WelcomeNoteVehicleModel>?, Unit> {
    override fun invoke(p1: List<WelcomeNoteVehicleModel>?) { onWelcomeNotesLoaded(p1) }
    fun onWelcomeNotesLoaded(list: List<WelcomeNoteVehicleModel>?) {
        // A null list is not filtered out, so Success can carry null.
        viewModel.welcomeNoteStateMutable.postValue(
            VehicleViewModel.WelcomeNoteState.Success(list)
        )
    }
}
