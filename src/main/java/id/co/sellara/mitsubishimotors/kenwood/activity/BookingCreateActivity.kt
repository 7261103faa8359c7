/*
 * Collects a service booking (vehicle, service type, optional period, dealer, date, time and
 * complaint text) and submits it through the BookingSummary view model. onCreate builds the
 * toolbar and calls init, which subscribes to vehicles, service types, loading and error events
 * and registers for driver-distraction notices. Picker screens started with request codes 801–804
 * report back through onActivityResult. That method writes dealerId, vehicleId, serviceId and
 * periodId, which onSubmitClick later reads to build the ServiceBookingPost. A service type must
 * be chosen before the dealer picker opens, and the submit button stays disabled from submission
 * until an error or navigation state arrives.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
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
import unnamed.ClickThrottleListener
import unnamed.ResultEvent
import unnamed.MessageHelper
import unnamed.TimePickerWithLimits
import unnamed.UsbAccessoryActivity
import unnamed.getViewModel
import unnamed.hide
import unnamed.show
import unnamed.showProgressDialog

class BookingCreateActivity : UsbAccessoryActivity(), IWLDriverDistractionNotification {

    /**
     * Created on first access, which happens inside init during onCreate.
     */
    private val bookingViewModel by lazy { getViewModel<BookingSummary>() }
    private var dealerId: String? = null
    /**
     * Starts at 0 and is overwritten by the first loaded vehicle or a 802 result; it is sent to
     * the server as a string.
     */
    private var vehicleId: Int? = 0
    /**
     * 0 means no service type chosen yet, and both the dealer picker and submit refuse to go on
     * while it is 0.
     */
    private var serviceId: Int? = 0
    /**
     * null means no sub-period; it is sent as service_sub_id and is only filled for service type 1
     * or a 804 result.
     */
    private var periodId: Int? = null
    /**
     * Filled by the serviceTypes observer and read only when a 803 result selects service type 1.
     */
    lateinit var serviceBokingList: List<ServiceBookingServiceModel.Data>

    private fun onDealerSelectClick(view: View) {
        // The dealer picker is gated on a chosen service type, whose id is passed along; its
        // answer returns under request code 801.
        if (serviceId!! > 0) {
            Intent(this, DealerFindActivity::class.java).apply {
                putExtra("result", true)
                putExtra("from", "service_booking")
                putExtra("serviceId", serviceId!!)
            }.also { startActivityForResult(it, 801) }
        } else {
            val message = getString(R.string.exception_select_dealer)
            MessageHelper.showWarning(view, "Warning", message, "OK")
        }
    }

    private fun onSubmitClick(view: View) {
        // Checks run in order (service, date, time, dealer) and the first failure shows a message
        // and stops. A null serviceId passes this check and is sent as 0 below.
        if (serviceId != null && serviceId == 0) {
            MessageHelper.showMessage(view, "Pilih jenis servis layanan terlebih dulu")
            return
        }
        if (selectDate.text.toString().isEmpty()) {
            MessageHelper.showMessage(view, "Tanggal harus diisi")
            return
        }
        if (selectTime.text.toString().isEmpty()) {
            MessageHelper.showMessage(view, "Waktu harus diisi")
            return
        }
        if (etDEV_DealerName.text.toString().isEmpty()) {
            val message = getString(R.string.empty_dealer)
            MessageHelper.showMessage(view, message)
            return
        }
        // Empty dealerId becomes "", and the complaint text is read from the etDEV_Mileage field.
        val payload = ServiceBookingPost(
            vehicle_id = vehicleId.toString(),
            dealer_id = dealerId ?: "",
            service_id = serviceId ?: 0,
            service_sub_id = periodId,
            date = selectDate.text.toString(),
            time = selectTime.text.toString(),
            complaint = etDEV_Mileage.text.toString(),
            flag = "kenwood"
        )
        // Blocks repeat submissions; onErrorChanged and onNavigateResult turn the button back on.
        findViewById<Button>(R.id.btnDEV_Submit).isEnabled = false
        // Submission runs in a coroutine, and its outcome comes back only through the navigation
        // and errorEvent observers.
        launch {
            bookingViewModel.onSubmitServiceBooking(payload)
        }
    }

    private fun onVehicleListChanged(vehicleList: List<VehicleModel.Data>) {
        // Only the first vehicle is preselected. An empty list leaves the label and vehicleId
        // unchanged, and a null vehicle_id becomes 0.
        vehicleList.firstOrNull()?.let { vehicle ->
            selectVehicle.text = vehicle.brand_name
            vehicleId = vehicle.vehicle_id ?: 0
        }
    }

    /**
     * Driven by loadingState: true shows the shared progress dialog, false dismisses it.
     */
    private fun onLoadingChanged(progressDialog: ProgressDialog, it: Boolean) {
        if (it) {
            WLDialog.showDialog(progressDialog)
        } else {
            progressDialog.dismiss()
        }
    }

    private fun onErrorChanged(result: ResultEvent) {
        showMessage(result)
        findViewById<Button>(R.id.btnDEV_Submit).isEnabled = true
    }

    /**
     * Any navigation state re-enables submit, but only SuccessAdd closes the screen.
     */
    private fun onNavigateResult(state: BookingSummary.UiState) {
        findViewById<Button>(R.id.btnDEV_Submit).isEnabled = true
        when (state) {
            is BookingSummary.UiState.SuccessAdd -> {
                finish()
            }
            else -> {}
        }
    }

    private fun initDateTimePickers() {
        // Pads to two digits, so 9 becomes "09" in both date and time labels.
        val df = DecimalFormat("00")
        // Dialog context used by both pickers below.
        var ctx = WLDialog.initDialogContext(this)
        // The calendar is read once when the listeners are set, so each picker opens at the moment
        // the screen was created, not at click time.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)
        selectDate.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // monthOfYear is zero-based, hence +1: dayOfMonth 5 and monthOfYear 2 give
                // "05-03-" followed by the year, a day-month-year string sent as the booking date.
                val dialog = DatePickerDialog(
                    ctx,
                    R.style.PickerDialogTheme,
                    { _, year, monthOfYear, dayOfMonth ->
                        selectDate.text =
                            "${df.format(dayOfMonth)}-${df.format(monthOfYear + 1)}-${df.format(year)}"
                    },
                    year, month, day
                )

                // Minimum set just before now, so earlier days cannot be picked.
                dialog.datePicker.minDate = System.currentTimeMillis() - 1000
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                WLDialog.showDialog(dialog)
            }

        })

        selectTime.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // 24-hour picker asked to keep choices between 09:00 and 16:00. Hour 9 and minute
                // 5 give "09:05", the string sent as the booking time.
                val timerPicker = TimePickerWithLimits(
                    ctx,
                    R.style.PickerDialogTheme,
                    { _, hour, minute -> selectTime.text = "${df.format(hour)}:${df.format(minute)}"},
                    hour, minute, true
                ).apply {
                    setMinTime(9, 0)
                    setMaxTime(16, 0)
                    window?.setBackgroundDrawableResource(android.R.color.transparent)
                }
                WLDialog.showDialog(timerPicker)

            }
        })
    }


    /**
     * The dealer field and the submit button share no throttling, unlike the other selectors.
     */
    private fun initClickListeners() {
        etDEV_DealerName.setOnClickListener { onDealerSelectClick(it) }
        findViewById<Button>(R.id.btnDEV_Submit).setOnClickListener { onSubmitClick(it) }
    }

    /**
     * The period list receives the current serviceId, and its choice returns under request code
     * 804.
     */
    private fun initMileageSelector() {
        selectMileage.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                Intent(
                    this@BookingCreateActivity,
                    ListPeriodAcitivity::class.java
                ).apply {
                    putExtra("serviceId", serviceId)
                }.also {
                    startActivityForResult(it, 804)
                }
            }

        })
    }

    /**
     * The observer keeps serviceBokingList current so a later 803 result for type 1 can preselect
     * a period.
     */
    private fun initServiceTypeSelector() {
        bookingViewModel.serviceTypes.observe(this) {
            serviceBokingList = it
        }
        launch { bookingViewModel.getServiceType() }

        selectServiceType.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                Intent(
                    this@BookingCreateActivity,
                    ListServiceTypeActivity::class.java
                ).also {
                    // The chosen service type returns under request code 803.
                    startActivityForResult(it, 803)
                }
            }

        })
    }


    private fun initToolbar() {
        // The toolbar view is cast to Toolbar to become the action bar, and tapping it acts as
        // back.
        setSupportActionBar(weblink_toolbar as Toolbar)
        supportActionBar?.setIcon(R.drawable.ic_toolbar_logo)
        weblink_toolbar.setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }

        })
    }


    private fun initVehicleSelector() {

        bookingViewModel.vehicles.observe(this) {
            onVehicleListChanged(it.orEmpty())
        }
        launch { bookingViewModel.getVehicle() }

        selectVehicle.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View?) {
                Intent(this@BookingCreateActivity, ListVehicleActivity::class.java).also {
                    startActivityForResult(it, 802)
                }
            }

        })

    }

    private fun canEditWidget(): Boolean {
        // Editing is allowed unless the edit restriction flag is set
        return !DriverDistractionManager.getInstance().getWidgetRestrictions(
            EWidgetType.WT_EDIT,
            null
        ).hasRestrictionFlags(UIRestrictions.UIR_NO_KEYBOARD)
    }

    private fun initProgressDialog(message: String) {
        // Built once and dismissed at once so it starts hidden; the loadingState observer then
        // shows and hides this same instance.
        val dialog = this@BookingCreateActivity.showProgressDialog(message) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }.apply { dismiss() }

        bookingViewModel.loadingState.observe(this@BookingCreateActivity) { //It will show the progress dialog while loading and dismiss it all other times.
            onLoadingChanged(dialog, it)
        }
        // Errors show a message and re-enable submit without leaving the screen.
        bookingViewModel.errorEvent.observe(this@BookingCreateActivity) { errorResult ->
            onErrorChanged(errorResult)
        }
    }

    private fun observeBookingResult() {
        bookingViewModel.navigation.observe(this) {
            onNavigateResult(it)
        }
    }

    // Initialize the activity.
    fun init() {
        // list subscriptions
        initVehicleSelector()
        // Service types are requested here, so serviceBokingList is usually set before the user
        // returns from the service type picker.
        initServiceTypeSelector()
        initMileageSelector()
        initDateTimePickers()
        // The progress dialog and error observer are set up before any submit can happen, because
        // click listeners are attached only after init returns.
        initProgressDialog("Sedang mengirim")
        // Applying the current level right after registering shows the restriction warning at once
        // if editing is already restricted.
        with(DriverDistractionManager.getInstance()) {
            // Register with the driver distraction manager.
            registerNotification(this@BookingCreateActivity)
            // Apply the initial restriction level
            onRestrictionLevelChanged(currentRestrictionLevel)

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picker results are ignored, leaving every field as it was.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                801 -> {
                    val dealerName = data?.getStringExtra("dealer_name")
                    // A missing extra leaves dealerId null, which submit turns into "".
                    dealerId = data?.getStringExtra("dealer_id")
                    etDEV_DealerName.text = dealerName
                    Log.d("serviceboking", "dealerName: $dealerName id: $dealerId")
                }
                802 -> {
                    val brandName = data?.getStringExtra("brand_name")
                    // A missing extra gives 0, the same value as nothing selected.
                    vehicleId = data?.getIntExtra("vehicle_id", 0)
                    selectVehicle.text = brandName
                    Log.d("serviceboking", "brandName: $brandName id: $vehicleId")
                }
                803 -> {
                    val serviceName = data?.getStringExtra("service_name")
                    serviceId = data?.getIntExtra("service_id", 0)
                    Log.d("serviceboking", "serviceName: $serviceName id: $serviceId")
                    selectServiceType.text = serviceName
                    if (serviceId!! == 1) {
                        show(selectMileage)
                        show(selectMileageImg)
                        // serviceBokingList is lateinit and only set once the serviceTypes
                        // observer fires, so it may still be unset when a result for 803 arrives.
                        // Service type 1 preselects the first sub-period of the first listed
                        // service type.
                        if (::serviceBokingList.isInitialized && serviceBokingList.isNotEmpty() && serviceBokingList[0].subs.isNotEmpty()) {
                            periodId = serviceBokingList[0].subs[0].id
                            selectMileage.text =
                                serviceBokingList[0].subs[0].name
                        }

                    } else {
                        hide(selectMileage)
                        hide(selectMileageImg)

                        // Switching away from type 1 clears the period unless it is 0. For
                        // example, periodId 7 becomes null with an empty label, while 0 stays 0.
                        if (periodId == null || periodId != 0) {
                            periodId = null
                            selectMileage.text = ""
                        }
                    }
                }
                804 -> {
                    val periodName = data?.getStringExtra("period_name")
                    // A missing extra gives period 0, which is still sent as service_sub_id.
                    periodId = data?.getIntExtra("period_id", 0)
                    Log.d("serviceboking", "periodName: $periodName id: $periodId")
                    selectMileage.text = periodName
                }
                // Date and time results arrive already formatted and go straight into the labels.
                CAL_DATE_BOOKING -> {
                    val dateBook = data?.getStringExtra("date_book")
                    selectDate.text = dateBook
                }
                CAL_TIME_BOOKING -> {
                    val timeBook = data?.getStringExtra("time_book")
                    selectTime.text = timeBook
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_create)
        WLDialog.initDialogContext(this)
        initToolbar()
        init()
        // Click handlers and the booking-result observer are attached after init, so the view
        // model and its observers already exist.
        initClickListeners()
        observeBookingResult()

    }

    override fun onDestroy() {
        // Pairs with registerNotification in init so no restriction notices reach a destroyed
        // activity.
        with(DriverDistractionManager.getInstance())
        {
            // unregister from the driver distraction manager
            unregisterNotification(this@BookingCreateActivity)
        }
        super.onDestroy()
    }

    /**
     * The decision rests on canEditWidget's current edit restrictions, not on newLevel, so the
     * alert shows whenever the keyboard is restricted at the time of the notice.
     */
    override fun onRestrictionLevelChanged(newLevel: EDriverRestrictionLevel) {
        // if editing UI is not allowed in the current state, show the warning message
        if (!canEditWidget()) {
            MessageHelper.showAlert(
                this@BookingCreateActivity,
                getString(R.string.dialog_id_warning),
                getString(R.string.dialog_id_drive_restriction),
                getString(R.string.dialog_id_default)
            )
        }
    }

    companion object {
        /**
         * Request codes for date and time results, following the picker codes 801–804.
         */
        const val CAL_DATE_BOOKING = 805
        const val CAL_TIME_BOOKING = 806
    }
}
