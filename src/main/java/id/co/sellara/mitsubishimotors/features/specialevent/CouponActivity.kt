/*
 * Lets the user reach service booking or the coupon list from a coupon screen, after the view
 * model checks whether they own a vehicle. Each tile click launches a view-model call, and the
 * answer comes back through LiveData observed in observeViewModel, which opens the next screen or
 * shows an add-vehicle or login dialog. A five-second timer clears shouldTrackBounce, so onPause
 * logs a bounce event only if the user leaves before then.
 */
package id.co.sellara.mitsubishimotors.features.specialevent

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.NavigationRouter
import unnamed.NavigationUtils
import unnamed.SpecialPromoViewModel

class CouponActivity : BaseActivity() {

    private val analyticsTracker by inject<NavigationRouter>()

    private val couponViewModel: SpecialPromoViewModel by viewModel()

    /**
     * Starts true and is set false once by startBounceTimer, never back to true, so it covers only
     * the first five seconds after onCreate.
     */
    private var shouldTrackBounce = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Observers are registered once per onCreate with this activity as lifecycle owner, so
        // view-model results are handled only while the screen is active.
        observeViewModel()
        startBounceTimer()

        // The result of handleVehicleCheck(true) is not returned here; it reaches the observers in
        // observeViewModel.
        findViewById<RelativeLayout>(R.id.relativeLayout_service_booking).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                launch {
                    couponViewModel.handleVehicleCheck(true)
                }
            }
        })
        findViewById<RelativeLayout>(R.id.relativeLayout_all_coupon).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                launch {
                    couponViewModel.checkUserVehicle()
                }
            }
        })

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        setMoengageLogEvent("Coupon") {
            add("current_page" to "Coupon")
        }
    }

    override fun onPause() {
        super.onPause()
        // Any pause in the first five seconds counts, including leaving for a screen opened from
        // this one, such as the coupon list.
        if (shouldTrackBounce) {
            setMoengageLogEvent("Coupon - Bounced") {
                add("current_page" to "Coupon")
            }
        }
    }

    /**
     * Reached from three paths: a false hasUserVehicle, a false hasVehicle and the
     * VehicleCheckPrompt state. Each showing logs a pop-up event first; Yes opens the add-vehicle
     * deep link, No only closes the dialog.
     */
    private fun showAddVehicleDialog() {
        setMoengageLogEvent("Pop Up Tracking") {
            add("current_page" to "HOME")
            add("user_access" to "SERVICE_BOOKING")
            add("show_reason" to "NEED_VEHICLE_TO_USE_FEATURES")
        }
        alert {
            message = "You should add new car to your vehicle list. Do it now?"
            positiveButton(android.R.string.yes) {
                NavigationUtils.openDeepLink(this@CouponActivity, "sellara://vehicle?type=add")
            }
            negativeButton(android.R.string.no) { dialog ->
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Shown for the Unavailable state; Yes opens the login deep link, Cancel just dismisses.
     */
    private fun showLoginDialog() {
        alert {
            messageResource = R.string.login_required
            positiveButton(android.R.string.yes) {
                NavigationUtils.openDeepLink(this@CouponActivity, "sellara://login")
            }
            negativeButton(android.R.string.cancel) {
                it.dismiss()
            }
        }.show()
    }

    // After five seconds on screen, leaving is no longer tracked as a bounce
    private fun startBounceTimer() {
        launch {
            delay(5_000)
            shouldTrackBounce = false
        }
    }

    private fun observeViewModel() {

        // True opens the backend's coupon list (the list the booking form picks coupons from). False
        // asks the user to add a vehicle.
        couponViewModel.hasUserVehicle.observe(this) { isExist ->
            if (isExist) {
                setMoengageLogEvent("Walk In") {
                    add("current_page" to "Walk In")
                }
                startActivity(
                    this@CouponActivity.intentFor<AvailableCouponsActivity>()
                )
            } else showAddVehicleDialog()
        }

        // True goes straight to the service booking selection deep link.
        couponViewModel.hasVehicle.observe(this) { vehicleExist ->
            if (vehicleExist) {
                NavigationUtils.openDeepLink(this@CouponActivity, "sellara://selectservicebooking")
            } else showAddVehicleDialog()
        }

        // VehicleCheckPrompt shows the add-vehicle dialog and Unavailable the login dialog; every
        // other state is ignored.
        couponViewModel.state.observe(this) { state ->
            when (state) {
                SpecialPromoViewModel.PromoState.VehicleCheckPrompt -> showAddVehicleDialog()
                SpecialPromoViewModel.PromoState.Unavailable -> showLoginDialog()
                else -> {}
            }
        }
    }
}
