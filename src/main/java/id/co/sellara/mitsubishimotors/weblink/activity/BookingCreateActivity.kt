/*
 * Runs a service-booking form where the user picks a vehicle, service type, optional mileage
 * period, dealer, date and time, then sends them as one ServiceBookingPost. Vehicle, service-type,
 * period and dealer choices come from separate activities started for result, and onActivityResult
 * routes each reply by request code into the id fields and labels. The BookingSummary view model
 * supplies the vehicle and service-type lists, loading and error events, and a navigation state
 * that closes the screen after a successful add. The activity listens for driver-distraction
 * restriction changes from the registration in init until onDestroy unregisters it.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.solrelio.weblink.sdk.driverdistraction.DriverDistractionManager
import com.solrelio.weblink.sdk.driverdistraction.EDriverRestrictionLevel
import com.solrelio.weblink.sdk.driverdistraction.EWidgetType
import com.solrelio.weblink.sdk.driverdistraction.IWLDriverDistractionNotification
import com.solrelio.weblink.sdk.driverdistraction.UIRestrictions
import com.solrelio.weblink.sdk.widgets.WLDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import java.text.DecimalFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_booking_create.*
import kotlinx.coroutines.launch
import unnamed.BookingSummary
import unnamed.ClampedTimePickerDialog
import unnamed.ClickThrottleListener
import unnamed.DialogUtils
import unnamed.OffscreenDialogActivity
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.ActivityNavigator
import unnamed.getViewModel
import unnamed.hide
import unnamed.show
import unnamed.showProgressDialog

class BookingCreateActivity : OffscreenDialogActivity(),
    IWLDriverDistractionNotification {

    companion object {
        /**
         * Each code tags one kind of reply so onActivityResult can tell the results apart.
         */
        private const val REQUEST_CODE_DEALER = 801
        private const val REQUEST_CODE_VEHICLE = 802
        private const val REQUEST_CODE_SERVICE_TYPE = 803
        private const val REQUEST_CODE_PERIOD = 804
        private const val REQUEST_CODE_BOOK_DATE = 805
        private const val REQUEST_CODE_BOOK_TIME = 806
        private const val TAG = "serviceboking"
    }

    /**
     * Created lazily with LazyThreadSafetyMode.NONE, so it has no synchronization and must first
     * be touched on the main thread; the observe calls in init's helpers do that.
     */
    private val viewModel: BookingSummary by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, BookingSummary::class, null)
    }
    /**
     * Holds the latest service-type list from the view model and stays uninitialized until the
     * first emission, which is why onActivityResult checks isInitialized before reading it.
     */
    lateinit var serviceBokingList: List<ServiceBookingServiceModel.Data>
    /**
     * Zero means no service type is chosen yet: onSubmitClick refuses to submit and onDealerClick
     * refuses to open the dealer picker while it is 0.
     */
    private var serviceId: Int? = 0
    /**
     * Set only for service type 1, either from the first sub-entry of the loaded list or from the
     * period picker; cleared to null when another type is chosen.
     */
    private var periodId: Int? = null
    /**
     * Filled from the first vehicle in the loaded list, then replaced by whatever the vehicle
     * picker returns.
     */
    private var vehicleId: Int? = 0
    /**
     * Null until the dealer picker returns; on submit a null value is sent as "".
     */
    private var dealerId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_create)
        // Runs before init, whose helpers show their dialogs through WLDialog.
        WLDialog.initDialogContext(this)

        initToolbar()
        init()
        initEvent()
        initNavigation()
    }

    private fun initEvent() {

        selectDealer.setOnClickListener(::onDealerClick)
        submit_button.setOnClickListener(::onSubmitClick)

    }

    fun init() {


        initVehicle()
        initService()
        initMilage()
        initDateTimePickers()
        initLoading("Sedang mengirim")

        // The listener is registered first, then called once with the current level, so a warning
        // appears at launch when editing is already restricted, not only on later changes.
        DriverDistractionManager.getInstance().registerNotification(this)
        onRestrictionLevelChanged(DriverDistractionManager.getInstance().currentRestrictionLevel)

    }

    private fun initDateTimePickers() {
        val twoDigitFormat = DecimalFormat("00")
        var ctx = WLDialog.initDialogContext(this)
        // The current date and time are read once when init runs, so a dialog opened later still
        // starts at those values.
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        selectDate.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val dialog = DatePickerDialog(
                    ctx,
                    R.style.pickerTheme,
                    DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                        selectDate.text = "${twoDigitFormat.format(dayOfMonth)}-${twoDigitFormat.format(
                            month + 1
                        )}-${twoDigitFormat.format(year)}"
                    },
                    currentYear,
                    currentMonth,
                    currentDay
                )
                // The minimum date is set one second before now, so today stays selectable and
                // earlier days are blocked.
                dialog.datePicker.minDate = System.currentTimeMillis() - 1000
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                WLDialog.showDialog(dialog)
            }
        })
        selectTime.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val listener =
                    TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute ->
                        selectTime.text = "${twoDigitFormat.format(hourOfDay)}:${twoDigitFormat.format(
                            minute
                        )}"
                    }
                val dialog = ClampedTimePickerDialog(
                    ctx,
                    R.style.pickerTheme,
                    listener,
                    currentHour,
                    currentMinute,
                    true
                )
                // The dialog gets a 9:00 lower bound and a 16:00 upper bound, while its starting
                // values remain the current hour and minute.
                dialog.setMinTime(9, 0)
                dialog.setMaxTime(16, 0)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                WLDialog.showDialog(dialog)
            }
        })
    }

    private fun initMilage() {
        selectMileage.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val intent =
                    ActivityNavigator.createIntent(
                        this@BookingCreateActivity,
                        ListPeriodAcitivity::class.java
                    )
                // The period list screen receives the currently chosen serviceId as an extra.
                intent.putExtra("serviceId", serviceId)
                startActivityForResult(intent, REQUEST_CODE_PERIOD)
            }
        })
    }

    private fun initLoading(message: String) {
        val loadingDialog = showProgressDialog(message) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
        // Dismissed right after creation so the dialog starts hidden; the observer below shows it
        // through WLDialog while loadingStateData is true and dismisses it otherwise.
        loadingDialog.dismiss()
        viewModel.loadingStateData.observe(this) { isLoading ->
            if (isLoading) {
                WLDialog.showDialog(loadingDialog)
            } else {
                loadingDialog.dismiss()
            }
        }

        // A failed submit re-enables the button that onSubmitClick disabled.
        viewModel.errorEventData.observe(this) {
            handleErrorResult(it)
            submit_button.isEnabled = true
        }
    }

    private fun initNavigation() {
        // Any navigation emission re-enables submit, but only SuccessAdd closes the screen.
        viewModel.navigation.observe(this) {
            submit_button.isEnabled = true
            if (it is BookingSummary.UiState.SuccessAdd) {
                finish()
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(weblink_toolbar)
        supportActionBar?.setIcon(R.drawable.toolbarIcon)
        // A tap anywhere on the toolbar acts as back navigation.
        weblink_toolbar.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })
    }

    private fun onDealerClick(view: View) {
        // The dealer picker opens only after a service type is chosen, because the chosen
        // serviceId is passed to it; otherwise an alert is shown instead.
        if (serviceId!! > 0) {
            val intent = ActivityNavigator.createIntent(this, DealerFindActivity::class.java)
            intent.putExtra("result", true)
            intent.putExtra("from", "service_booking")
            intent.putExtra("serviceId", serviceId!!)
            startActivityForResult(intent, REQUEST_CODE_DEALER)
        } else {
            DialogUtils.showAlert(
                view,
                "Warning",
                getString(R.string.exception_select_dealer),
                "OK"
            )
        }
    }

    /**
     * Editing counts as allowed only while the edit-widget restrictions lack UIR_NO_KEYBOARD.
     */
    fun canEditWidget(): Boolean {
        return !DriverDistractionManager.getInstance()
            .getWidgetRestrictions(EWidgetType.WT_EDIT, null)
            .hasRestrictionFlags(UIRestrictions.UIR_NO_KEYBOARD)
    }

    override fun onRestrictionLevelChanged(newLevel: EDriverRestrictionLevel) {
        // The decision rests on canEditWidget, which queries the manager directly, rather than on
        // newLevel.
        if (!canEditWidget()) {
            DialogUtils.createDialog(
                this,
                getString(R.string.dialog_id_warning),
                getString(R.string.dialog_id_drive_restriction),
                getString(
                    R.string.dialog_id_default
                )
            )
        }
    }

    private fun onSubmitClick(view: View) {
        // Checks run in order: service type, then date, time and dealer label. The first failure
        // shows a toast and stops the submit.
        if (serviceId != 0) {
            if (selectDate.text.toString().isEmpty()) {
                DialogUtils.showToast(view, "Tanggal harus diisi")
                return
            }
            if (selectTime.text.toString().isEmpty()) {
                DialogUtils.showToast(view, "Waktu harus diisi")
                return
            }
            if (selectDealer.text.toString().isEmpty()) {
                DialogUtils.showToast(view, getString(R.string.empty_dealer))
                return
            }
            // A null dealerId is sent as "" and a null serviceId as 0, while periodId may go out
            // as null.
            val serviceBookingPost = ServiceBookingPost(
                vehicleId.toString(), dealerId
                    ?: "", serviceId
                    ?: 0, periodId, selectDate.text.toString(), selectTime.text.toString(),
                txt_notes.text.toString(), null, "", "weblink", null
            )
            // The button stays disabled until the navigation or error observer re-enables it,
            // which blocks repeated submits while a request is running.
            submit_button.isEnabled = false
            // The call runs in a coroutine, and its outcome returns only through the observers set
            // up in initLoading and initNavigation.
            launch { viewModel.onSubmitServiceBooking(serviceBookingPost) }
        } else {
            DialogUtils.showToast(view, "Pilih jenis servis layanan terlebih dulu")
        }
    }

    private fun initService() {
        // The observer is attached before the fetch starts, so the first result is caught; the
        // cached list is used only to preselect a default period.
        viewModel.serviceTypes.observe(this, ::onServiceListReceived)
        launch { viewModel.getServiceType() }
        selectServiceType.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val intent =
                    ActivityNavigator.createIntent(
                        this@BookingCreateActivity,
                        ListServiceTypeActivity::class.java
                    )
                startActivityForResult(intent, REQUEST_CODE_SERVICE_TYPE)
            }
        })
    }

    private fun onServiceListReceived(list: List<ServiceBookingServiceModel.Data>) {
        serviceBokingList = list
    }

    private fun initVehicle() {
        viewModel.vehicles.observe(this) { it?.let(::onVehicleListReceived) }
        launch { viewModel.getVehicle() }

        selectVehicle.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val intent =
                    ActivityNavigator.createIntent(
                        this@BookingCreateActivity,
                        ListVehicleActivity::class.java
                    )
                startActivityForResult(intent, REQUEST_CODE_VEHICLE)
            }
        })
    }

    private fun onVehicleListReceived(list: List<VehicleModel.Data>) {
        // The first vehicle is preselected, and a null vehicle_id is stored as 0.
        if (list.isNotEmpty() && list[0] != null) {
            selectVehicle.text = list[0].brand_name
            vehicleId = list[0].vehicle_id ?: 0
        }
    }

    override fun onDestroy() {
        // Unregistering happens before super, pairing with the registration in init.
        DriverDistractionManager.getInstance().unregisterNotification(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so the previous selections and labels stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_DEALER) {
                val dealerName = data?.getStringExtra("dealer_name")
                dealerId = data?.getStringExtra("dealer_id")
                selectDealer.text = dealerName
                Log.d(TAG, "dealerName: $dealerName id: $dealerId")
            } else if (requestCode == REQUEST_CODE_VEHICLE) {
                val brandName = data?.getStringExtra("brand_name")
                // With no data Intent, vehicleId becomes null rather than 0.
                vehicleId = data?.getIntExtra("vehicle_id", 0)
                selectVehicle.text = brandName
                Log.d(TAG, "brandName: $brandName id: $vehicleId")
            } else if (requestCode == REQUEST_CODE_SERVICE_TYPE) {
                val serviceName = data?.getStringExtra("service_name")
                val serviceId = data?.getIntExtra("service_id", 0)
                this.serviceId = serviceId
                Log.d(TAG, "serviceName: $serviceName id: $serviceId")
                selectServiceType.text = serviceName
                // Only service id 1 shows the mileage row and, if the service list has loaded with
                // a non-empty first entry, preselects that entry's first sub-item as the period.
                if (this.serviceId!! == 1) {
                    selectMileage.show()
                    selectMileageImg.show()

                    if (::serviceBokingList.isInitialized && serviceBokingList.isNotEmpty() &&
                        serviceBokingList[0] != null && serviceBokingList[0].subs.isNotEmpty() &&
                        serviceBokingList[0].subs[0] != null
                    ) {
                        periodId = serviceBokingList[0].subs[0]!!.id
                        selectMileage.text = serviceBokingList[0].subs[0]!!.name
                    }
                } else {
                    selectMileage.hide()
                    selectMileageImg.hide()
                    // A null periodId also passes this check, since null != 0, so the period and
                    // its label are always cleared here unless the id is exactly 0.
                    if (periodId != 0) {
                        periodId = null
                        selectMileage.text = ""
                    }
                }
            } else if (requestCode == REQUEST_CODE_PERIOD) {
                val periodName = data?.getStringExtra("period_name")
                // The period picker replies with "period_id", read with 0 as the default, and
                // "period_name".
                val periodId = data?.getIntExtra("period_id", 0)
                this.periodId = periodId
                Log.d(TAG, "periodName: $periodName id: $periodId")
                selectMileage.text = periodName
            } else if (requestCode == REQUEST_CODE_BOOK_DATE) {
                // These two branches copy the "date_book" and "time_book" extras straight into the
                // date and time labels.
                val dateBook = data?.getStringExtra("date_book")
                selectDate.text = dateBook
            } else if (requestCode == REQUEST_CODE_BOOK_TIME) {
                val timeBook = data?.getStringExtra("time_book")
                selectTime.text = timeBook
            }

        }
    }

}
