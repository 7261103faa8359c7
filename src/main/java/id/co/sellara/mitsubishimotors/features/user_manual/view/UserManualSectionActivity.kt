/*
 * Shows the owner manual section with three tappable areas: the toolbar closes the screen, the
 * my-vehicle row asks the view model to check for a vehicle, and the search row opens the
 * year-and-model search. onCreate wires the clicks, starts a five-second timer, begins observing
 * the vehicle result and logs a page event. Each later hasVehicleLive value routes either to the
 * vehicle deep link or to the profile. onPause logs a bounce event only while the timer flag is
 * still true.
 */
package id.co.sellara.mitsubishimotors.features.user_manual.view

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.IntentHelper
import unnamed.NavigationRouter
import unnamed.NavigationUtils
import unnamed.SafeClickListener
import unnamed.UserManualViewModel

class UserManualSectionActivity : BaseActivity() {

    private val profileViewModel by inject<NavigationRouter>()
    private val vehicleViewModel by viewModel<UserManualViewModel>()
    /**
     * Starts true, is set false by the coroutine in bounceTrack after 5000 ms, and is read in
     * onPause.
     */
    private var shouldTrackBounce = true
    fun bounceTrack() {
        // After 5 seconds on this page, leaving no longer counts as a bounce
        launch {
            delay(5000)
            shouldTrackBounce = false
        }
    }

    fun observeVehicleExistence() {
        // The observer follows this activity's lifecycle, and a null value is handled like false,
        // so it opens the profile with an empty string argument.
        vehicleViewModel.hasVehicleLive.observe(this) { isVehicleExist ->
            if (isVehicleExist == true) {
                // → Jalankan aksi jika memiliki kendaraan
                NavigationUtils.openDeepLink(this, "sellara://vehicle?type=main")
            } else {
                // → Jalankan aksi jika belum punya
                profileViewModel.navigateToProfile(this, "")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_manual_section)
        setupOnClick()
        bounceTrack()
        observeVehicleExistence()
        setMoengageLogEvent("Owner Manual") {
            add("current_page" to "Owner Manual")
        }

    }

    fun setupOnClick() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_user_manual)
        toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: android.view.View) {
                finish()
            }
        })
        val relativeLayoutMyVehicle = findViewById<RelativeLayout>(R.id.relativeLayout_my_vehicle)
        relativeLayoutMyVehicle.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: android.view.View) {
                // checkVehicle is only called when a vehicle is registered, and its outcome
                // arrives through hasVehicleLive in observeVehicleExistence, not here.
                if (vehicleViewModel.isVehicleRegistered) {
                    this@UserManualSectionActivity.launch {
                        vehicleViewModel.checkVehicle()
                    }
                } else {
                    if (!vehicleViewModel.isVehicleRegistered) {
                        showMessage("Silahkan lengkapi profile Anda terlebih dahulu")
                    }
                }
            }
        })
        val relativeLayoutSearchManual =
            findViewById<RelativeLayout>(R.id.relativeLayout_search_model_n_year)
        relativeLayoutSearchManual.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: android.view.View) {
                IntentHelper.start(
                    this@UserManualSectionActivity,
                    UserManualSearchByYearNModelActivity::class.java
                )
            }
        })

    }
    override fun onPause() {
        super.onPause()
        // For example, pausing two seconds after onCreate logs the bounce event, while pausing
        // after six seconds does not, because the delayed coroutine has already cleared the flag.
        if (shouldTrackBounce) {
            setMoengageLogEvent("Owner Manual - Bounced") {
                add("current_page" to "Owner Manual")
            }
        }
    }
}
