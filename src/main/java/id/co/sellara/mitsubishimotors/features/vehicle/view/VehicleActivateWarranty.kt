/*
 * Shows a warranty activation screen that, when the user finishes, presses back or taps the
 * toolbar icon, asks the view model for after-sales popup data for the VIN in the launching
 * intent. Each of these actions goes through activateFromIntent. One observer, registered in
 * onCreate through bindViews, turns the resulting Resource events into a spinner, an error alert,
 * a deep link or a navigation through the injected router.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.progressDialog
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.NavigationRouter
import unnamed.Resource
import unnamed.ThrottledClickListener
import unnamed.VehicleInsuranceViewModel
import unnamed.openDeepLink

class VehicleActivateWarranty : BaseActivity() {

    private val tracker: NavigationRouter by inject()
    private lateinit var toolbar: Toolbar
    private lateinit var btnFinish: Button

    private val viewModel by viewModel<VehicleInsuranceViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vehicle_activate_warranty)
        bindViews()
    }

    /**
     * Nothing is requested when the intent has no VIN extra.
     */
    private fun activateFromIntent() {
        val vinNumber = intent.getStringExtra(VIN_NUMBER_KEY)
        vinNumber?.let {
            viewModel.getAfterSalesPopup(vinNumber)
        }
    }

    override fun onBackPressed() {
        // Back runs the VIN lookup and waits for its result; without a VIN extra nothing is
        // requested, so the activity closes as usual.
        activateFromIntent()
        if (intent.getStringExtra(VIN_NUMBER_KEY) == null) super.onBackPressed()
    }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar_my_vehicle)
        btnFinish = findViewById(R.id.btn_finish)

        setupToolbar()
        setupFinishButton()
        observeResult()
    }

    /**
     * One spinner dialog is built and reused: it is shown while loading and dismissed on success
     * or failure.
     */
    private fun observeResult() {
        val progressDialog = progressDialog("Sedang memproses..") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }

        progressDialog.dismiss()
        // The activity is the lifecycle owner, so events arrive only while it is active.
        viewModel.afterSalesPopup.observe(this) { event ->
            when (event) {
                is Resource.ResourceSuccess -> {
                    progressDialog.dismiss()
                    // A success with null data also takes the generic after-activation route,
                    // through the elvis branch below.
                    event.data?.run {
                        // Both ids must be present and non-zero to open the after-sales detail.
                        // For example, car_id 5 with user_vehicle_id 0 falls back to the generic
                        // route.
                        if (car_id == null || car_id == 0 || user_vehicle_id == null || user_vehicle_id == 0)
                            tracker.navigateTo(
                                this@VehicleActivateWarranty,
                                "After-Warranty-Activation",
                                false
                            )
                        else {
                            event.data?.let {
                                // The link carries the user vehicle id and the same VIN extra that
                                // started the request.
                                openDeepLink("sellara://mvrevamp?type=detailAfterSales&id=${it.user_vehicle_id}&vinAfterSales=${intent.getStringExtra(
                                    VIN_NUMBER_KEY)}")
                            }
                        }
                    } ?: tracker.navigateTo(
                        this@VehicleActivateWarranty,
                        "After-Warranty-Activation",
                        false
                    )
                }
                is Resource.Failure, is Resource.ResourceFailure -> {
                    // Both failure types show the error message, empty when absent, and only
                    // pressing OK navigates onward.
                    alert {
                        message = event.message.orEmpty()
                        negativeButton(android.R.string.ok) {
                            tracker.navigateTo(
                                this@VehicleActivateWarranty,
                                "After-Warranty-Activation",
                                false
                            )
                        }
                    }.show()
                    progressDialog.dismiss()
                }
                is Resource.ResourceLoading -> progressDialog.show()
                else -> Unit
            }
        }

    }
    private fun setupFinishButton() {
        // The lookup runs only when ThrottledClickListener forwards the click to onThrottledClick.
        btnFinish.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                activateFromIntent()
            }
        })
    }
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The navigation icon runs the same lookup as the finish button rather than closing the
        // screen.
        toolbar.setNavigationOnClickListener { activateFromIntent() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores a fixed marker string in the saved state before the superclass saves its own.
        outState.putString("WARRANTY_FOR_BUG_19917_KEY", "WARRANTY_FOR_BUG_19917_KEY")
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Extra name used to read the VIN for the lookup, the back handling and the deep link.
         */
        val VIN_NUMBER_KEY = "vinNumber"
    }
}
