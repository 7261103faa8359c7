/*
 * Handles seven-day pop-up results: success shows one survey dialog for each model in the list,
 * and none if the data is null or empty. Failure shows the error through the activity, and other
 * states do nothing.
 */
package id.co.sellara.mitsubishimotors.features.home

import id.co.sellara.mitsubishimotors.features.home.model.PopUpSevenDayModel
import unnamed.SurveyDialogFragment
import unnamed.Resource

internal class PopUpSevenDayObserver(val activity: HomeActivity) : (Resource<List<PopUpSevenDayModel>>) -> Unit {
    override fun invoke(hk: Resource<List<PopUpSevenDayModel>>) {
        if(hk is Resource.Success) {
            hk.data?.forEach {
                SurveyDialogFragment.show(activity.supportFragmentManager, it)

            }

        } else if(hk is Resource.Failure) {
            activity.showError(hk.error)

        }

    }

}
