/*
 * Shows an emergency request form in one container once an activity-scoped view model reports that
 * vehicles are registered. onCreate binds the observer registry and then starts observing the
 * vehicle list. A non-empty list leads, through a coroutine and the container view model's
 * runIfEligible, to a tagged fragment transaction. An empty or null list raises a dialog that can
 * close the activity and open the add-vehicle deep link. Permission results go to the superclass
 * first and then to a shared handler.
 */
package id.co.sellara.mitsubishimotors.features.bengkelsiaga

import android.os.Bundle
import androidx.fragment.app.commit
import id.co.sellara.mitsubishimotors.R
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.AppIcons
import unnamed.BaseActivity
import unnamed.BengkelSiagaUi
import unnamed.BengkelSiagaViewModel
import unnamed.BookingSummary
import unnamed.EmergencyFormFragment
import unnamed.Logger2
import unnamed.ObserverBinder
import unnamed.buildAlertDialog
import unnamed.getViewModel
import kotlinx.coroutines.launch
import unnamed.navigateToDeepLink
import unnamed.onRequestPermissionsResult

class BengkelSiagaContainerActivity : BaseActivity()  {

    /**
     * A new registry is created for each activity instance and bound in onCreate.
     */
    private val observerRegistry = BengkelSiagaUi()
    /**
     * No locking. Both view models are scoped to this activity through ViewModelOwner.
     */
    private val bengkelSiagaViewModel: BookingSummary by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, BookingSummary::class, null)
    }

    /**
     * This uses the same owner as the view model above, so it is kept across configuration changes
     * and cleared with this activity.
     */
    private val containerViewModel: BengkelSiagaViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, BengkelSiagaViewModel::class, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding comes before observeVehicleList, so the registry is attached before any vehicle
        // emission is handled.
        ObserverBinder.bind(observerRegistry,this)
        observeVehicleList()
    }

    private fun observeVehicleList(){
        // A non-empty emission attaches the form once; later emissions leave the existing form in place.
        bengkelSiagaViewModel.vehicles.observe(this){
            // Because isNullOrEmpty is used, a null emission and an empty list both lead to the
            // dialog branch.
            if(!it.isNullOrEmpty()){
                Logger2.log("cek replace form")
                replaceForm()
            }else{
                // No vehicle registered yet: offer to open the add-vehicle screen
                buildAlertDialog(this){
                    setIconRes(AppIcons.DEFAULT)
                    setMessage(getString(id.co.sellara.mitsubishimotors.R.string.feat_no_vehicle))
                    setNegativeButton(android.R.string.yes){
                        it.dismiss()
                        finish()
                        // finish() only schedules the end of the activity, so this call still runs
                        // from the same context.
                        this@BengkelSiagaContainerActivity.navigateToDeepLink("sellara://vehicleadd")
                    }
                    setPositiveButton(android.R.string.cancel){
                        it.dismiss()
                    }
                }.show()
            }
        }
    }

    private fun replaceForm(){
        // The transaction runs only if runIfEligible invokes this block.
        launch {
            containerViewModel.runIfEligible {
                // The tag lookup also finds a form that the fragment manager restored after
                // recreation.
                if (supportFragmentManager.findFragmentByTag(EmergencyFormFragment.tag) != null) return@runIfEligible
                supportFragmentManager.commit {
                    val fragment = EmergencyFormFragment.newInstance()
                    replace(R.id.container,fragment, EmergencyFormFragment.tag)
                    // Back first pops this transaction and leaves the container empty, then a
                    // second Back leaves the activity.
                    addToBackStack(EmergencyFormFragment.tag)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

}
