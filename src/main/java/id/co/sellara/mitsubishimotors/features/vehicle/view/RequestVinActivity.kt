/*
 * Hosts the VIN request screen: onCreate sets the activity_request_vin layout and makes a
 * throttled click on the toolbar trigger back navigation. The base activity works with the
 * Koin-created VehicleViewModel through the viewModel override.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseBindingActivity
import unnamed.ClickThrottleListener
import unnamed.NavigationRouter
import unnamed.NavigationUtils
import unnamed.VehicleViewModel

class RequestVinActivity :
    BaseBindingActivity<VehicleViewModel>() {

    private val vehicleViewModel: VehicleViewModel by viewModel()

    private val tracker: NavigationRouter by inject()

    /**
     * The base activity reads its view model through this getter, so it shares the single instance
     * that Koin's viewModel() delegate creates lazily.
     */
    override val viewModel: VehicleViewModel get() = vehicleViewModel

    override fun navigateToLogin() {
        NavigationUtils.navigate(
            this, "sellara://login", finishAfterNav = true
        )

        // Ends this activity so that pressing back from the login screen does not return here.
        finish()
    }

    private fun setupToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar_my_vehicle)
        toolbar.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_vin)

        setupToolbar()
    }

    companion object
}
