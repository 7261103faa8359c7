package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseBindingActivity
import unnamed.BookingSummary
import unnamed.CachePrefs
import unnamed.ClickThrottleListener
import unnamed.RealtimeBookingViewModel
import unnamed.RtbServiceAdvisorDialog
import unnamed.ViewModelDialog
import unnamed.TimePickerHelper
import unnamed.ActivityNavigator
import unnamed.AlertHelper
import unnamed.R
import unnamed.spinnerItemSelected
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel as RtbServiceBookingServiceModel

/**
 * Hosts both the RTB and SB booking forms; the visibility of formContainerAddRTB decides which
 * form's vehicle spinner the plate observers read and reset. It implements OnDateSetListener so it
 * can be passed to DatePickerDialog.newInstance.
 */
@Instrumented
class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(), DatePickerDialog.OnDateSetListener {
    private val bookingViewModel: RealtimeBookingViewModel by viewModel()
    private val dealerViewModel: BookingSummary by viewModel()

    private var SPINNER_VEHICLE_SB: Int = 0
    private var locationList: List<String> = arrayListOf()
    private var recommendations: MutableList<RTBServiceRecommendationResult.ListRekomendasiModule> = arrayListOf()
    private var serviceModules: MutableList<RTBServiceTypeResultModel.ServiceModule> = arrayListOf()

    private var advisorResults: MutableList<ServiceTypeAdvisorResultModel.Data> = arrayListOf()

    private lateinit var adapterServiceTypeSB: ArrayAdapter<ServiceBookingServiceModel.Data>
    private lateinit var adapterSubServiceTypeSB: ArrayAdapter<ServiceBookingServiceModel.SubsModel>
    private var bookingSubsAdapter: ArrayAdapter<RtbServiceBookingServiceModel.SubsModel>? = null
    private var selectedDealerId: Int? = null
    private var bookingNote: String? = null
    private var selectedDealerId2: Int = 0
    private var contactName: String? = null

    private var categoryId: Int? = null
    var dealerName: String? = null
    var dealerId: String? = null

    private fun showLoginPrompt() {
        val alertDialog = AlertHelper.buildAlertDialog(this) {
            setMessageRes(R.string.login_prompt_message)
            // Yes hands the activity to LoginDialogConfirmListener, while No uses the shared
            // dismiss listener instance.
            setPositiveButton(android.R.string.yes, LoginDialogConfirmListener(this@RealTimeServiceBookingAddActivity))
            setNegativeButton(android.R.string.no, LoginDialogDismissListener.instance)
        }
        alertDialog.show()
    }

    private fun observeAdvisors() {
        getViewModel().advisorResult.observe(this) {
            when (it) {
                is RealtimeBookingViewModel.Resource.ErrorResource -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility =
                        View.GONE
                    // Every terminal state calls reloadBookingList(), and the loading state calls
                    // resetState(), so each advisor request ends with the list refreshed.
                    getViewModel().reloadBookingList()
                    showMessage(it.message)
                }
                is RealtimeBookingViewModel.Resource.LoadingResource -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility =
                        View.VISIBLE
                    getViewModel().resetState()
                }
                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    // Null data leaves the previous advisor list in place, and the dialog below
                    // still opens with it. clear() runs first so responses never pile up.
                    it.data?.let { it1 ->
                        advisorResults.clear()
                        advisorResults.addAll(
                            it1
                        )
                    }

                    findViewById<ProgressBar>(R.id.pb_loading).visibility =
                        View.GONE
                    getViewModel().reloadBookingList()
                    val dialog = RtbServiceAdvisorDialog.newInstance(
                        bundleOf(
                            "ListRecomendasiDialog" to advisorResults
                        )
                    )

                    dialog.show(supportFragmentManager, "Accessories")
                }
                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    // An empty advisor result opens no dialog and only refreshes the pricing.
                    getViewModel().reloadBookingList()
                    refreshPricing()
                }
            }
        }
    }

    private fun observeTimePickers() {
        // The schedule pickers are set up before the time callback is registered. Each picked
        // session passes its name and id to updateServiceRange.
        setupSchedulePickers()
        TimePickerHelper.observeTimePicked(this) { sessionName, sessionId ->
            updateServiceRange(sessionName, sessionId)
        }
    }

    private fun observeVehicleState() {
        getViewModel().plateChecking.observe(this) {
            // A false plate-check result opens the vehicle detail dialog for the car picked in the
            // visible form. It falls back to the first vehicle when that spinner has no selection
            // (-1).
            if (!it) {
                val item =
                    if (findViewById<LinearLayout>(R.id.formContainerAddRTB).visibility == View.VISIBLE) {
                        val spinner =
                            findViewById<Spinner>(R.id.spinnerSelectCarRTB)
                        if (spinner.selectedItemPosition != -1) {
                            adapterVehicle.getItem(spinner.selectedItemPosition)
                        } else {
                            adapterVehicle.getItem(0)
                        }
                    } else {
                        val spinner =
                            findViewById<Spinner>(R.id.spinnerSelectCarSB)
                        if (spinner.selectedItemPosition != -1) {
                            adapterVehicle.getItem(spinner.selectedItemPosition)
                        } else {
                            adapterVehicle.getItem(0)
                        }
                    }
                findViewById<ProgressBar>(R.id.pb_loading).visibility =
                    View.GONE
                getViewModel().reloadBookingList()
                ViewModelDialog.newInstance(
                    bundleOf(
                        "DETAIL_VEHICLE" to item
                    )
                ).show(supportFragmentManager, "plate number")
            }
        }

        getViewModel().plateDialogVisible.observe(this) { isDenied ->
            if (isDenied) {
                if (findViewById<LinearLayout>(R.id.formContainerAddRTB).visibility == View.VISIBLE) {
                    findViewById<Spinner>(R.id.spinnerSelectCarRTB)
                        .setSelection(0)
                } else {
                    findViewById<Spinner>(R.id.spinnerSelectCarSB)
                        .setSelection(0)
                }
            }
        }
    }

    private fun setupClickListeners() {
        // select dealer, only after a service type is chosen
        findViewById<RelativeLayout>(R.id.selectDealerSB).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(view: View) {
                    // Position 0 does not count as a chosen service type, so the dealer screen
                    // opens only from index 1 upward.
                    if (findViewById<Spinner>(R.id.spinnerServiceTypeSB)
                            .selectedItemPosition > 0
                    ) {
                        // The same value is sent below as "fromType", so the dealer screen knows
                        // the request came from the SB form.
                        address = "SB"
                        // launch dealer activity
                        val locationIntent =
                            ActivityNavigator.newIntent(
                                this@RealTimeServiceBookingAddActivity,
                                DealerActivity::class.java
                            )
                        locationIntent.putExtra("result", true)
                        locationIntent.putExtra("from", "service_booking")
                        locationIntent.putExtra("fromType", address)
                        locationIntent.putExtra(
                            "serviceId",
                            adapterServiceTypeSB.getItem(
                                findViewById<Spinner>(R.id.spinnerServiceTypeSB).selectedItemPosition
                            )?.id.toString()
                        )
                        // The picked dealer comes back through onActivityResult under
                        // getDealerRequestCode().
                        startActivityForResult(locationIntent, getDealerRequestCode())
                    } else {
                        showMessage("Mohon pilih jenis service terlebih dahulu")
                    }
                }
            })

        // set on click listener select to coupon
        findViewById<RelativeLayout>(R.id.selectCouponSB).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(view: View) {
                    val listCouponIntent =
                        ActivityNavigator.newIntent(
                            this@RealTimeServiceBookingAddActivity,
                            AvailableCouponsActivity::class.java
                        )
                    listCouponIntent.putExtra("date", getSelectedDate())

                    // Both the position and the adapter count are checked so getItem is never
                    // called on an empty adapter or with -1.
                    if (findViewById<Spinner>(R.id.spinnerSelectCarSB).selectedItemPosition != -1) {
                        if (adapterVehicle.count > 0) {
                            listCouponIntent.putExtra(
                                "extraType",
                                adapterVehicle.getItem(
                                    findViewById<Spinner>(R.id.spinnerSelectCarSB).selectedItemPosition
                                )?.types?.joinToString()
                            )
                        }
                    }

                    listCouponIntent.putExtra("dealer_id", getDealerCode())
                    if (findViewById<Spinner>(R.id.spinnerServiceTypeSB).selectedItemPosition != -1) {
                        if (adapterServiceTypeSB.count > 0) {
                            listCouponIntent.putExtra(
                                "service_id",
                                adapterServiceTypeSB.getItem(
                                    findViewById<Spinner>(R.id.spinnerServiceTypeSB).selectedItemPosition
                                )?.id
                            )
                        }
                    }

                    if (adapterSubServiceTypeSB.count > 0) {
                        if (findViewById<Spinner>(R.id.spinnerSubServiceTypeSB).selectedItemPosition != -1) {
                            listCouponIntent.putExtra(
                                "service_sub_id",
                                adapterSubServiceTypeSB.getItem(
                                    findViewById<Spinner>(R.id.spinnerSubServiceTypeSB).selectedItemPosition
                                )?.id
                            )
                        }
                    }
                    // A stored user id that is empty is sent as 0. Any other value must be
                    // numeric, or toInt() throws NumberFormatException.
                    listCouponIntent.putExtra(
                        "user_id",
                        if (CachePrefs.getUserId().isNotEmpty()) CachePrefs.getUserId()
                            .toInt() else 0
                    )
                    if (findViewById<Spinner>(R.id.spinnerSelectCarSB).selectedItemPosition != -1) {
                        listCouponIntent.putExtra(
                            "vehicle_year",
                            adapterVehicle.getItem(
                                findViewById<Spinner>(R.id.spinnerSelectCarSB).selectedItemPosition
                            )?.vehicle_year?.toInt()
                        )
                    }
                    startActivityForResult(listCouponIntent, getCouponRequestCode())
                }
            })

        // clear the selected coupon
        findViewById<ImageView>(R.id.btnCouponClearSB).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(view: View) {
                    // Clearing the coupon also drops vin, vehicleId and both selected dates. It
                    // replaces the date picker with a new instance so no earlier pick carries
                    // over.
                    findViewById<TextView>(R.id.tvCouponSB).text = ""
                    vin = null
                    vehicleId = null
                    selectedDate = null
                    selectedDate3 = null
                    datePickerDialog =
                        DatePickerDialog.newInstance(this@RealTimeServiceBookingAddActivity)

                    findViewById<TextView>(R.id.tvCouponDetailSB).text = ""
                }
            })

        findViewById<Spinner>(R.id.spinnerSelectCarSB)
            .spinnerItemSelected { postition, name ->
                if (postition != 0) {
                    findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicleSB).visibility =
                        View.GONE
                    findViewById<Spinner>(R.id.spinnerSelectCarSB).visibility =
                        View.VISIBLE
                    // Only a change away from getSelectedPosition() triggers a plate check, so
                    // picking the same vehicle again does not call the backend.
                    if (postition != getSelectedPosition()) {
                        getViewModel().checkPlateNumber(
                            adapterVehicle.getItem(postition)?.plate_number
                                ?: ""
                        )
                    }
                } else {
                    findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicleSB).visibility =
                        View.VISIBLE
                    findViewById<Spinner>(R.id.spinnerSelectCarSB).visibility =
                        View.VISIBLE
                }
            }
    }
}
