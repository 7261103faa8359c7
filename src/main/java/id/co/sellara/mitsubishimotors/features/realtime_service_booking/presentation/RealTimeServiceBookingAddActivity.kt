/*
 * Collects a service booking through one of two forms on one screen: a real-time form (vehicle,
 * service type, distance, repairs, accessories, preference, date, time, dealer slot, advisor,
 * coupon) that ends in a cost estimate, and a service booking form (vehicle, service type and sub,
 * dealer, date, time, coupon) that ends in a booking post. onCreate builds views, adapters and
 * LiveData observers. User picks send RealtimeBookingViewModel requests, and the results come back
 * through those observers, which refill the adapters. Many fields are also read under other names:
 * selectedDealerId is vehicleId, selectedLocation holds the chosen repair ids and selectedPlate
 * the chosen accessory ids.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.snaptimepicker.TimeRange
import com.akexorcist.snaptimepicker.TimeValue
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCostEstimationPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceAdvisorPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel as RtbServiceBookingServiceModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.DealerIntentCoroutine
import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.Sales
import io.nlopez.smartlocation.SmartLocation
import kotlinx.coroutines.CoroutineScope
import unnamed.getAccessories
import unnamed.getRecommendationService
import unnamed.postServiceType
import unnamed.getCostEstimation
import unnamed.getServiceAdvisor
import unnamed.postBookingNow
import unnamed.checkPlateNumber
import unnamed.fetchVehicle
import unnamed.resetSelection
import unnamed.reloadBookingList
import unnamed.resetState
import unnamed.vehicleListLiveData
import unnamed.accessoriesResult
import unnamed.recommendationResult
import unnamed.serviceTypeDetail
import unnamed.dealerSuggestionResult
import unnamed.advisorResult
import unnamed.selectedRepairItems
import unnamed.selectedAdvisor
import unnamed.plateChecking
import unnamed.plateDialogVisible
import unnamed.setListener
import unnamed.normalize
import unnamed.normalizeDate
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_rtb_add_service.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.RtbAccessoriesDialog as AccessoriesDialog
import unnamed.SelectableAccessoryAdapter
import unnamed.ActivityNavigator
import unnamed.AlertHelper
import unnamed.BaseBindingActivity
import unnamed.BookingSummary
import unnamed.CachePrefs
import unnamed.ClickThrottleListener
import unnamed.DateUtils
import unnamed.DealerRecommendationDialog
import unnamed.Logger
import unnamed.Logger2
import unnamed.NavigationUtils
import unnamed.RealtimeBookingViewModel
import unnamed.RecomendasiDialog
import unnamed.RtbServiceAdvisorDialog
import unnamed.SafeClickListener
import unnamed.ServiceRecommendationAdapter
import unnamed.StringUtils
import unnamed.TimePickerDialog
import unnamed.TimePickerHelper
import unnamed.ViewUtils
import unnamed.ViewModelDialog
import unnamed.buildAlertDialog
import unnamed.gone
import unnamed.hide
import unnamed.getViewModel
import unnamed.highlightTextHintLinks
import unnamed.launch
import unnamed.setOnItemSelected
import unnamed.openUrl
import unnamed.setTint
import unnamed.show
import unnamed.showProgressDialog
import unnamed.spinnerItemSelected
import unnamed.visible

/**
 * Screen for adding a real-time service booking: vehicle, service type, dealer suggestion, advisor,
 * accessories and cost estimate, then the booking itself. It is the date pickers' callback.
 */
@Instrumented
open class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(),
    DatePickerDialog.OnDateSetListener {

    /**
     * BookingSummary view model from Koin. It loads vehicles and service booking types, holds the
     * sales list and the loading and error state, and drives the sales and analytics navigation
     * read in observeQrState. bookingSummary and summary read this same instance.
     */
    private val summaryVM : BookingSummary by viewModel()


    /**
     * The real-time booking view model from Koin; getViewModel returns it, and rtbBookingViewModel
     * and bookingViewModel are obtained the same way. Its requests (accessories, recommendations,
     * service types, advisors, cost estimate, slot booking) are answered through the LiveData
     * observed in observeViewModel and the observe methods below it.
     */
    override val viewModel: RealtimeBookingViewModel by viewModel()


    /**
     * Vehicle rows for spinnerSelectCar and the service booking car spinners, built in
     * setUpAdapter. Each refill puts a prompt row at position 0, so a vehicle's spinner position
     * is its list index plus one.
     */
    private lateinit var  vehicleAdapter: ArrayAdapter<VehicleModel.Data>
    private var manageServiceAdapter: ArrayAdapter<String>? = null
    lateinit var adapterServiceTypeCombine:ArrayAdapter<String>
    /**
     * The service booking form's service types; the serviceTypeListLiveData observer puts a prompt
     * with id 0 at position 0.
     */
    private val adapterServiceTypeSB get() = serviceTypespinner
    lateinit var subsAdapter: ArrayAdapter<ServiceBookingServiceModel.SubsModel>
    private var bookingSubsAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel.SubsModel>? =
        null
    /**
     * Same adapter as serviceModuleAdapter: the real-time form's service types, with a prompt at
     * position 0.
     */
    private val adapterServiceTypeCategory get() = serviceModuleAdapter
    private var subServiceTypeAdapter: ArrayAdapter<RTBServiceTypeResultModel.ServiceList>? = null
    private var perbaikanAdapter: ArrayAdapter<RTBServiceTypeResultModel.PerbaikanModule>? = null
    /**
     * Recycler adapters for the chosen accessories and repairs, read under these names by the
     * selection listeners and the observers.
     */
    private val rvASelectedAdapter get() = rvAccessoryAdapter
    private val recomendationSelectedAdapter get() = rvRecommendationAdapter

    private lateinit var datePickerDialog: DatePickerDialog
    /**
     * Booking days allowed by the chosen coupon, as yyyy-MM-dd strings from its "rangeDate"
     * result. While set, each date picker limits its selectable days to them; null lets every day
     * in the range be picked.
     */
    private var availableDates: Array<String>? = null
    /**
     * The real-time form's date as yyyy-MM-dd, written by onDateSet only in its categoryId 0
     * branch. It goes to the coupon screen and into the slot booking, and the coupon clear buttons
     * set it to null.
     */
    private var selectedDate: String? = ""
    /**
     * yyyy-MM-dd form of each accepted date; both booking posts send it as the pickup date.
     */
    private var selectedDateText: String? = null
    private var selectedDate2: String? = null
    private lateinit var selectedComplaint: String

    /**
     * Dealer id as text for the service booking post and the coupon screen. It stays empty until a
     * dealer arrives from the launching intent or link, and while empty the real-time submit stops
     * at its last check through getServiceNote.
     */
    internal var dealerCode = ""
    private var bookingTime = ""
    private var bookingNote = ""
    private var selectedDealerId2 = 0
    /**
     * Coupon start date from the "startDate" result. It also serves as minServiceDate, and any
     * non-empty value activates the submit button in both selection callbacks.
     */
    private var selectedDate3: String? = null
    private var couponEndDate: String? = null
    /**
     * Dealer read from the link's "dealer" parameter. Its service_work_hour bounds the service
     * time picker, and onDateSet checks its service_disable_day list.
     */
    internal var selectedDealer: DealerModel.Data? = null
    /**
     * Id of the chosen coupon, 0 when the result omits it; it is read as selectedYear and
     * serviceTypeCarYear, and the booking posts send 0 as null.
     */
    private var couponId: Int? = null
    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Request code of the coupon screen; for it, onActivityResult reads the coupon name, its id
     * and its date range.
     */
    private val cameraRequestCode = 102
    /**
     * Request code of the dealer screen; onActivityResult passes its result to handleQrIntent.
     */
    private val galleryRequestCode = 101
    /**
     * Which form opened the dealer screen: "RSB" for the real-time one, "SB" for the service
     * booking one. It is sent as fromType, and the vehicle list observer preselects a vehicle only
     * while it is "RSB".
     */
    private var address = ""

    private val dealerViewModel: BookingSummary by viewModel()

    /**
     * Accessories returned for the chosen vehicle. The selection listener flips isSelected on
     * these entries, and both the accessories dialog and the estimate screen receive this list.
     */
    private var accessories: MutableList<CarAccessoriesResultModel.Data> = mutableListOf()

    /**
     * Ids of the chosen accessories as text, rebuilt on each accessory update and joined into
     * selectedPlate.
     */
    private var locationList: MutableList<String> = arrayListOf()
    /**
     * Ids of the chosen repairs as text, rebuilt on each repair update and joined into
     * selectedLocation.
     */
    private var dealerNameList: MutableList<String> = mutableListOf()
    private var costDurations: List<Double> = arrayListOf()
    private var recommendationList: MutableList<RTBServiceRecommendationResult.ListRekomendasiModule> =
        arrayListOf()
    private var serviceModules: MutableList<RTBServiceTypeResultModel.ServiceModule> = arrayListOf()
    private var perbaikanModules: List<RTBServiceTypeResultModel.PerbaikanModule> = arrayListOf()

    private var dealerSuggestions: List<DealerSuggestionResultModel.Data> = arrayListOf()

    private var advisorResults: MutableList<ServiceTypeAdvisorResultModel.Data> = arrayListOf()

    /**
     * Decides which date fields onDateSet fills; it starts at 0.
     */
    private var categoryId: Int? = 0
    /** The chosen vehicle's id (the vehicle spinner sets it as vehicleId). */
    internal var selectedDealerId: Int?
        get() = vehicleId
        set(value) { vehicleId = value }
    /**
     * Numeric dealer id from the "dealerId" extra, read only when a "dealerName" extra is present.
     */
    private var dealerIdValue: Int? = 0

    /**
     * Chosen date as dd-MM-yyyy. validateForm needs it together with the time before it activates
     * the real-time submit, and the cost estimate's booking post carries it.
     */
    private var bookingDate = ""
    private var complaintNote = ""

    private var selectedCarId: Int? = 0

    /**
     * Label picked in the service preference spinner. The booking posts send "tinggal" for
     * "Kendaraan Ditinggal / Drop Off Vehicle" and "tunggu" for every other label, including an
     * empty one.
     */
    private var complaint: String = ""
    private var kilometerValue = ""
    /**
     * Receives the booking id of a successful slot booking.
     */
    private var odometer: Int? = 0
    internal var contactName = ""
    internal var contactPhone = ""
    /**
     * Holds the chosen slot's dealer_name, whatever its name says. It is read as officialName,
     * sent as "dealerName" to the estimate screen, and cleared with each slot reset.
     */
    private var contactEmail = ""

    private var bookingId: String = ""

    /**
     * Service time as HH:mm, set by the start time picker and kept equal to the selectTime text;
     * validateForm needs it non-empty.
     */
    internal var selectedTime = ""

    /**
     * The hour after the last picked service or pickup hour; it is 9 only until a time is picked.
     */
    private var minDayOffset = 9
    private var maxDayOffset = 8
    private var packageType = -1

    private val adapterVehicle get() = vehicleAdapter
    private val adapterSubServiceTypeSB get() = subsAdapter

    /**
     * Service preference choices; position 0 is the prompt that the real-time submit refuses.
     */
    private lateinit var managedServiceAdapter: ArrayAdapter<String?>
    /**
     * The two booking kinds, filled in setUpServiceTypeCombine; the picked position decides which
     * layout shows.
     */
    private lateinit var serviceTypeCombineAdapter: ArrayAdapter<String?>


    private lateinit var serviceTypeAdp: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel.SubsModel?>
    private lateinit var serviceL3TypeCombineAdapter: ArrayAdapter<ServiceBookingServiceModel.SubsModel?>
    /**
     * Service distances of the chosen service type, after a prompt with id 0 at position 0. It
     * backs spinnerSelectJarak and is read for the distance id, its kind_description and its
     * max_duration.
     */
    private lateinit var serviceDistanceAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceList>


    /**
     * Service types for the chosen vehicle, after a prompt at position 0; each entry carries its
     * own perbaikan list and services list.
     */
    private lateinit var serviceModuleAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceModule>

    private lateinit var repairModuleAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.PerbaikanModule>
    private lateinit var rvAccessoryAdapter: SelectableAccessoryAdapter
    private lateinit var rvRecommendationAdapter: ServiceRecommendationAdapter
    private var bookingNotes = ""
    private var dateSelected = ""
    private var dealerSelected: DealerModel.Data? = null
    val rtbBookingViewModel: RealtimeBookingViewModel by viewModel()
    private var serviceModuleList = mutableListOf<RTBServiceTypeResultModel.ServiceModule>()
    /**
     * Repairs offered by the chosen service type, refilled on each service type pick. Their
     * isSelected flags mirror the repair choices from the view model, and this list goes to the
     * repair dialog and the estimate screen.
     */
    internal var repairModuleList = mutableListOf<RTBServiceTypeResultModel.PerbaikanModule>()
    /**
     * 0 for the prompt row and null after a coupon clear; selectedDealerId reads and writes this
     * field.
     */
    private var vehicleId: Int? = null
    private var jenisServiceId: Int? = null
    private var modelVariantSubs: String? = null
    private var noWhatsapp: String? = null

    private var isPackageEnable: Int = 0
    var selectedValueModelType = "Service Berkala dan Perbaikan Umum"

    private var selectedDate1: String? = null
    private var recommendations: MutableList<RTBServiceRecommendationResult.ListRekomendasiModule> = arrayListOf()
    private var inputText: String? = null
    private var labelText: String? = null
    private var noteText: String? = null
    private var textList: List<String>? = null
    private var numberList: List<Double>? = null
    private var secondaryId: Int? = null

    private val viewModelLazy: Lazy<RealtimeBookingViewModel> =
        lazy { ViewModelProvider(this)[RealtimeBookingViewModel::class.java] }
    lateinit var dealerEmergencyNumber: String
    lateinit var dealerServicePhoneNumber: String
    private var longitude: String? = null
    private var serviceBookingCount = 0
    private var mViewCache: MutableMap<Int, android.view.View>? = null
    private val adapterSubServiceTypeCategory
            get() = serviceDistanceAdapter
    /**
     * Hours (max_duration) of each chosen repair; updateTotalDuration sums them.
     */
    private var costDurationList = ArrayList<Double>()
    private var serviceRecommendationResultList:
            ArrayList<RTBServiceRecommendationResult.ListRekomendasiModule> = ArrayList()
    private var serviceTypeCategoryId: Int? = null
    /**
     * Service types of the service booking form, created in initAdapters. It has to exist before
     * spinnerSetupSB binds it and before the service type observer fills it.
     */
    lateinit var serviceTypespinner: ArrayAdapter<ServiceBookingServiceModel.Data>
    /**
     * dealer_id of the slot picked from the dealer suggestions, null after a reset;
     * getSelectedServiceId prefers it to dealerId.
     */
    private var selectedbookingServiceId: Int? = null
    /**
     * End of the picked slot, sent as the return time.
     */
    private var selectedEndHour: String? = null
    private var selectedDealerCode: String? = null
    private var pDSelectedDate: String? = null

    private var advisorServiceTypeList: MutableList<ServiceTypeAdvisorResultModel.Data> = ArrayList()
    /**
     * Chosen repair ids joined by commas, for example "4,9". A service type pick sets it to null
     * for position 1 and to "" for any other, and it returns to "" when no repair is selected.
     */
    private var selectedLocation: String? = null
    private lateinit var datePick: DatePickerDialog

    internal var dealerId: Int? = null
    private var advisorId: Int? = null

    /**
     * Which date field opened the shared picker: 0 for selectDate, 1 for selectDateAmbil.
     */
    private var selectedCarItemPosition: Int? = null
    /**
     * Earliest time offered by the pickup picker. showSelectedTime sets it to the service time
     * plus one hour; before any service time it is 00:00.
     */
    private var pickupHour: Int = 0
    private var pickupMinute: Int = 0

    private val bookingViewModel: RealtimeBookingViewModel by viewModel()

    private var SPINNER_VEHICLE_SB: Int = 0
    var dealerName: String? = null
    private var plat : String? = null
    private var modelId : Int? = null
    /**
     * Value of the "qrcode" extra. It is sent as qrCodeId in the sales link and as the vehicle
     * name in the service booking post.
     */
    private var qrCode : String? = null

    private fun reloadDealers(){
    }

    private fun ck_reloadRecommendedSlots(){
    }

    // Waits briefly, then shows the form section and toolbar title that belong to the given type.
    fun setUpFormService(nType : Int){
        // lifecycleScope cancels this coroutine when the activity is destroyed, so the switch
        // after the 200 ms delay does not run on a finished screen.
        lifecycleScope.launch {
            delay(200)
            // 0 shows the vehicle section and the first collapsing toolbar; 1 shows the service
            // type section and the second toolbar; any other value hides all four and sets the
            // "Add Service Booking" title. A link with service_selected=1 arrives here as 1
            // through selectModule.
            when (nType){
                0 -> {
                    reloadDealers()
                    ck_reloadRecommendedSlots()
                    viewModel.resetSelection()
                    findViewById<LinearLayout>(R.id.VEHICLE_SETTINGS).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.collapsingToolbar1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.SERVICE_TYPE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.collapsingToolbar2).visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_title).text = "Service Booking"
                }
                1 -> {
                    reloadDealers()
                    ck_reloadRecommendedSlots()
                    // The two loads run as separate child coroutines, so the vehicle and service
                    // type requests overlap.
                    launch {
                        summaryVM.getVehicle()
                    }
                    launch {
                        summaryVM.getServiceType()
                    }
                    findViewById<LinearLayout>(R.id.VEHICLE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.collapsingToolbar1).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.SERVICE_TYPE_SETTINGS).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.collapsingToolbar2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.toolbar_title).text = "Service Booking"
                }
                else -> {
                    reloadDealers()
                    ck_reloadRecommendedSlots()
                    findViewById<LinearLayout>(R.id.VEHICLE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.collapsingToolbar1).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.SERVICE_TYPE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.collapsingToolbar2).visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_title).text = "Add Service Booking"
                }
            }
        }
    }

    /**
     * Starts the vehicle and service type loads of summaryVM side by side; the service types reach
     * the service booking form through serviceTypeListLiveData.
     */
    private fun setUpAdapterCombine(){
        lifecycleScope.launch {
            launch {
                summaryVM.getVehicle()
            }
            launch {
                summaryVM.getServiceType()
            }
        }
    }

    private fun onServiceTimeSet(formatter: DecimalFormat, hourOfDay: Int, minute: Int) {
        val time = formatter.format(hourOfDay) + ":" + formatter.format(minute)
        // Keeps the hour after the service time; a service time of 10:30 gives a pickup time of
        // 11:30 on selectTimeAmbil.
        minDayOffset = hourOfDay + 1
        val pickupTime = formatter.format(minDayOffset) + ":" + formatter.format(minute)
        (findViewById<View>(R.id.selectTime) as TextView).text = time
        selectedTime = time
        ViewUtils.setTextColorRes(
            findViewById<View>(R.id.selectTime) as TextView,
            R.color.selectedText
        )
        (findViewById<View>(R.id.selectTimeAmbil) as TextView).text = pickupTime
        ViewUtils.setTextColorRes(
            findViewById<View>(R.id.selectTimeAmbil) as TextView,
            R.color.selectedText
        )
        (findViewById<View>(R.id.selectTimeSB) as TextView).text = time
        ViewUtils.setTextColorRes(
            findViewById<View>(R.id.selectTimeSB) as TextView,
            R.color.selectedText
        )
        // Re-evaluates the real-time submit button now that selectedTime is set.
        validateForm()
        // Pickup time starts one hour after the service time and ends at 18:00.
        val pickupTimePicker = TimePickerDialog.newInstance(
            { _, pickupHour, pickupMinute, _ -> onPickupTimeSet(formatter, pickupHour, pickupMinute) },
            true
        )
        pickupTimePicker.setMinTime(minDayOffset, minute, 0)
        pickupTimePicker.setMaxTime(18, 0, 0)
    }

    /**
     * Shows a picked pickup time, zero-padded by the formatter, on selectTimeAmbil only; the
     * service time and minDayOffset stay as they were.
     */
    private fun onPickupTimeSet(formatter: DecimalFormat, hourOfDay: Int, minute: Int) {
        val time = formatter.format(hourOfDay) + ":" + formatter.format(minute)
        (findViewById<View>(R.id.selectTimeAmbil) as TextView).text = time
        ViewUtils.setTextColorRes(
            findViewById<View>(R.id.selectTimeAmbil) as TextView,
            R.color.selectedText
        )
    }

    /**
     * Copies one picked time onto the service booking and real-time time fields and into
     * selectedTime, so both forms show the same service time.
     */
    private fun onServiceBookingTimeSet(formatter: DecimalFormat, hourOfDay: Int, minute: Int) {
        val time = formatter.format(hourOfDay) + ":" + formatter.format(minute)
        (findViewById<View>(R.id.selectTimeSB) as TextView).text = time
        ViewUtils.setTextColorRes(
            findViewById<View>(R.id.selectTimeSB) as TextView,
            R.color.selectedText
        )
        (findViewById<View>(R.id.selectTime) as TextView).text = time
        selectedTime = time
        ViewUtils.setTextColorRes(
            findViewById<View>(R.id.selectTime) as TextView,
            R.color.selectedText
        )
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }


    fun setupAccessorySelection() {
        // The adapter reports an accessory by id with its new checked state. Matching by id rather
        // than by position keeps the flag on the right entry of accessories, because the recycler
        // shows only the chosen subset that observeAccessories submits.
        rvASelectedAdapter.setSelectionListener { itemId, checked ->
            accessories.forEachIndexed { index, item ->
                if (item.id == itemId) {
                    accessories[index].isSelected = checked  // Use index here
                }
            }
            // Trigger validation/button update
            launch {
                // The button turns active when any accessory is selected or a coupon start date is
                // set. With no accessory checked and selectedDate3 null it turns inactive.
                updateSubmitButtonState2(accessories) { selectedDate3 }
            }
        }
    }

    fun setupRecommendationSelection() {
        // Same scheme for repairs: the flag goes on the repairModuleList entry with the reported
        // id, then the submit button is re-evaluated from the repairs and the coupon start date.
        recomendationSelectedAdapter.setListener { itemId, checked ->
            repairRecommendations.forEachIndexed { index, item ->
                if (item.id == itemId) {
                    repairRecommendations[index].isSelected = checked
                }
            }

            launch {
                updateSubmitButtonState(repairRecommendations) { selectedDate3 }
            }
        }
    }


    /**
     * Passes this event name, with a builder over the booking post, to logEvent. It is reached
     * through submitBooking when summaryVM reports SuccessAdd.
     */
    fun submitServiceBooking(post: ServiceBookingPost) {
        logEvent(
            "t107029_mymitsubishiapp_servicebooking",
            { TdLogEventBuilder(post) }
        )
    }


    /**
     * Starts over for the vehicle on vehicleSpinner: clears the accessories, hides the add-on and
     * service time sections and empties both field groups. It then asks the view model for
     * accessories, recommendations and service types, using that vehicle's id and an empty second
     * value.
     */
    fun loadServiceModules() {
        // clear component first
        accessories.clear()
        accessories.clear()
        findViewById<LinearLayout>(R.id.ll_add_on_service).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_jam_service).visibility = View.GONE

        resetFormFields()
        resetAccessoryFields()

        // selectedDealerId is the vehicle id, so 0 (the prompt row) skips the requests. A row
        // without vehicle_id yields no body and therefore no request.
        if (selectedDealerId != 0) {

            // THIS IS FOR LOADING ACCESSORY AND SERVICE TYPE DATA
            val body = adapterVehicle.getItem(findViewById<Spinner>(R.id.vehicleSpinner).selectedItemPosition)?.vehicle_id?.toInt()?.let {
                RtbServiceTypePostModule(
                    it,
                    "")
            }
            if (body != null) {
                viewModel.getAccessories(body)
                viewModel.getRecommendationService(body)
                viewModel.postServiceType(body)
            }
        }

    }

    fun resetServiceTypeAdapters() {
        // Setting the vehicle id back to 0 through selectedDealerId makes the later vehicle-based
        // loads skip until a vehicle is picked again.
        selectedDealerId = 0
        adapterServiceTypeCategory.clear()
        dealerNameList.clear()
        recomendationSelectedAdapter.submitList(emptyList())
        rvASelectedAdapter.submitList(emptyList())
        adapterServiceTypeSB.clear()
        adapterSubServiceTypeSB.clear()
        // Leaves one distance prompt as the only entry of the service type adapter.
        adapterServiceTypeCategory.add(RTBServiceTypeResultModel.ServiceModule("Jarak Service / Service Distance*"))


    }

    /**
     * finish removes this screen, so going back from the login screen does not return to the form.
     */
    override fun redirectToLogin (){
        NavigationUtils.openDeepLink(this,"exampleapp://login",true)
        finish()
    }


    /**
     * Applies a picked service time: the real-time and service booking time fields show it, and
     * the pickup field shows it one hour later. For example 10:05 gives 10:05 and 11:05, and
     * pickupHour 11 with pickupMinute 5 becomes the lower bound of the pickup picker.
     */
    fun showSelectedTime(hour: Int, minute: Int) {
        val formatter = DecimalFormat("00")
        val formattedTime = "${formatter.format(hour)}:${formatter.format(minute)}"

        // Set booking (pickup) time = +1 hour
        minDayOffset = hour + 1
        val bookingHour = minDayOffset
        val bookingTime = "${formatter.format(bookingHour)}:${formatter.format(minute)}"
        // Stored for selectTimeAmbil's click, which opens showEndTimePicker from this time to
        // 18:00.
        pickupHour = bookingHour
        pickupMinute = minute

        // 1. Waktu Pengiriman
        findViewById<TextView>(R.id.selectTime).apply {
            text = formattedTime
            selectedTime = formattedTime
            ViewUtils.setTextColorRes(this, R.color.selectedText)
        }

        // 2. Waktu Pick-up dan Serah Kembali Kendaraan
        findViewById<TextView>(R.id.selectTimeAmbil).apply {
            text = bookingTime
            ViewUtils.setTextColorRes(this, R.color.selectedText)
        }

        // 3. Waktu untuk Servis Berkala
        findViewById<TextView>(R.id.selectTimeSB).apply {
            text = formattedTime
            ViewUtils.setTextColorRes(this, R.color.selectedText)
        }
    }



    /**
     * Shows a picked pickup time, such as 12:00, on selectTimeAmbil only. pickupHour and
     * pickupMinute stay at the service time plus one hour, so the next pickup picker still opens
     * from there.
     */
    fun showPickupTime(hour: Int, minute: Int) {
        val formatter = DecimalFormat("00")
        val formattedTime = "${formatter.format(hour)}:${formatter.format(minute)}"

        // Remember the hour after the picked one
         minDayOffset = hour+1

        // Set booking time display only
        findViewById<TextView>(R.id.selectTimeAmbil).apply {
            text = formattedTime
            ViewUtils.setTextColorRes(this, R.color.selectedText)
        }

    }

    fun initRequiredFields(){
        // Initialize adapters and setup UI
        initAdapters()
        setupSpinnersAndObservers()
        setupBookingPickers()
        applyIntentExtras()
        setupListeners()

        // Follows summaryVM's navigation state to open the sales link or to log a successful
        // booking.
        observeQrState()

        highlightTextHintLinks(findViewById<TextView>(R.id.dealerSelectedSB),"*")
        highlightTextHintLinks(findViewById<TextView>(R.id.selectDateSB),"*")
        highlightTextHintLinks(findViewById<TextView>(R.id.selectTimeSB),"*")

    }

    /**
     * Preselects the vehicle named by the launching intent on vehicleSpinner. The list passed by
     * observeViewModel starts with the prompt row, so a list index is also the spinner position.
     */
    fun preselectVehicleFromIntent(vehicles: List<VehicleModel.Data>?) {
        // 1) read extras
        val vehicleIdFromIntent = intent.getStringExtra("vehicleId")?.toInt()
        // -1 when the extra is absent: no vehicle, not even the placeholder row (vehicle_id 0), is
        // selected.
        val vehicleIdFromIntent2 = intent.getIntExtra("vehicle_id", -1)

        // 2) find and auto-select via vehicle_id first
        vehicles?.let { list ->
            var selected = list.find{
                it.vehicle_id == vehicleIdFromIntent2
            }
            // A match also runs the plate check for that vehicle; for example vehicle_id 57 at
            // list index 3 selects spinner position 3.
            selected?.let {
                val pos = list.indexOf(it)
                if(pos>= 0) {
                    setPlateNumber(it.plate_number)
                    findViewById<Spinner>(R.id.vehicleSpinner).setSelection(pos)
                }
            }
            // then select via the "vehicleId" extra
            if (vehicleIdFromIntent != null) {
                // This match runs after the vehicle_id one, so when both extras name a vehicle,
                // the "vehicleId" vehicle ends up selected.
                selected = list.find {
                    it.vehicle_id == vehicleIdFromIntent
                }
                selected?.let {
                    val pos = list.indexOf(it)
                    if(pos>= 0) {
                        setPlateNumber(it.plate_number)
                        findViewById<Spinner>(R.id.vehicleSpinner).setSelection(pos)
                    }
                }
            }
        }

    }

    /**
     *  Look up list of vehicles and select the one whose vehicle_id
     *  matches the "vehicleId" extra in the second vehicle spinner
     */
    fun preselectVehicleFromExtras(
        data: List<VehicleModel.Data>,
    ) {
        // Without a "vehicleId" extra nothing happens. A match runs the plate check for that
        // vehicle before it is selected on vehicleSpinnerSB.
        val intentVehicleId = intent.getStringExtra("vehicleId")?.toInt()
            intentVehicleId?.let { id ->
            // find the matching vehicle

            val selectedVehicle = data.find { it.vehicle_id == id }
            selectedVehicle?.let { vehicle ->
                val vehiclePosition = data.indexOf(vehicle)
                if(vehiclePosition >= 0) {
                    setPlateNumber(vehicle.plate_number)
                    findViewById<Spinner>(R.id.vehicleSpinnerSB).setSelection(vehiclePosition)
                }
            }
        }

        }

    fun setUpAdapter() {
        // The recycler adapters are created before setupAccessorySelection and
        // setupRecommendationSelection, which register on them through rvASelectedAdapter and
        // recomendationSelectedAdapter. Called earlier, those would read uninitialized lateinit
        // fields.
        rvAccessoryAdapter = SelectableAccessoryAdapter()
        rvMultiAccessorySelected.apply {
            layoutManager = LinearLayoutManager(this@RealTimeServiceBookingAddActivity)
            adapter = rvAccessoryAdapter
        }

        // Inisialisasi adapter rekomendasi
        rvRecommendationAdapter = ServiceRecommendationAdapter()
        rvMultiRecommendationSelected.apply {
            layoutManager = LinearLayoutManager(this@RealTimeServiceBookingAddActivity)
            adapter = rvRecommendationAdapter
        }
        setupAccessorySelection()
        setupRecommendationSelection()


        // The three labels are later matched as text: the preference listener compares them to set
        // complaint and the visible sections, and the real-time submit refuses the first one.
        managedServiceAdapter = ArrayAdapter<String?>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        managedServiceAdapter.addAll(
            "Preferensi Service / Service Preference*",
            "Kendaraan Ditunggu / Waiting Vehicle",
            "Kendaraan Ditinggal / Drop Off Vehicle"
        )
        // serviceTypeCombineAdapter has to exist before setUpServiceTypeCombine fills it and binds
        // it to spinnerSelectJenisService.
        serviceTypeCombineAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        setUpAdapterCombine()
        setUpServiceTypeCombine()
        spinnerSelectManageService.adapter = managedServiceAdapter

        tv_placeholder_manage_service.highlightTextHintLinks("*")
        tv_placeholder_spinnerSelectVehicle.highlightTextHintLinks("*")
        tv_placeholder_spinnerSelectServiceType.highlightTextHintLinks("*")


        // Each placeholder label opens its spinner on click. The listeners below show a label only
        // while its spinner sits at the prompt, position 0.
        tv_placeholder_manage_service.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                spinnerSelectManageService.performClick()

            }
        })

        tv_placeholder_spinnerSelectServiceType.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                spinnerSelectServiceType.performClick()
            }
        })

        tv_placeholder_spinnerSelectVehicle.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                Logger2.log("CLICK")
                spinnerSelectCar.performClick()
            }
        })

        // Drop off shows the consumable price, replacement vehicle and linearLayout51 sections;
        // waiting shows only linearLayout51; the prompt hides all three.
        spinnerSelectManageService.setOnItemSelected { pos, name ->
            if (name == "Kendaraan Ditinggal / Drop Off Vehicle") {
                containerPriceConsumableKDD.visibility = View.VISIBLE
                containerKendaraanPenggantiKDD.visibility = View.VISIBLE
                linearLayout51.visibility = View.VISIBLE

            } else if (name == "Kendaraan Ditunggu / Waiting Vehicle") {
                containerPriceConsumableKDD.visibility = View.GONE
                containerKendaraanPenggantiKDD.visibility = View.GONE
                linearLayout51.visibility = View.VISIBLE
            } else {
                containerPriceConsumableKDD.visibility = View.GONE
                containerKendaraanPenggantiKDD.visibility = View.GONE
                linearLayout51.visibility = View.GONE
            }
            // The label, or "" when there is none, becomes complaint and so decides between
            // "tinggal" and "tunggu" in the booking posts.
            complaint = name ?: ""

            if (pos != 0) {

                tv_placeholder_manage_service.isVisible = false
                spinnerSelectManageService.isVisible = true

            } else {
                tv_placeholder_manage_service.isVisible = true
                spinnerSelectManageService.isVisible = true

            }

        }
        // These spinner adapters are built before the observers deliver any data, because LiveData
        // reaches observers only once the activity is started, after onCreate.
        vehicleAdapter = ArrayAdapter<VehicleModel.Data>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        serviceModuleAdapter = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceModule>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        serviceDistanceAdapter = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceList>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        repairModuleAdapter = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.PerbaikanModule>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        serviceTypeAdp = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel.SubsModel?>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)

        spinnerSelectCar.adapter = vehicleAdapter

        // Picking a vehicle resets everything that depends on it. The service types go back to the
        // prompt alone, the recommendation and accessory recyclers are emptied, and the distance
        // and image sections are hidden, so choices made for another vehicle are not kept.
        spinnerSelectCar.setOnItemSelected { position, label ->
            Logger2.log("### position $position || $label")
            if (position != 0) {
                tv_placeholder_spinnerSelectVehicle.isVisible = false
                spinnerSelectCar.isVisible = true
                // Checks the plate of the picked vehicle; a failed check opens the vehicle dialog
                // in observeVehicleState.
                rtbBookingViewModel.checkPlateNumber(
                    vehicleAdapter.getItem(position)?.plate_number ?: ""
                )
            } else {
                tv_placeholder_spinnerSelectVehicle.isVisible = true
                spinnerSelectCar.isVisible = true
            }

            // The prompt row yields 0, which skips the requests below.
            vehicleId = vehicleAdapter.getItem(position)?.vehicle_id ?: 0
            serviceModuleAdapter.clear()
            serviceModuleList.clear()
            recommendationList.clear()
            serviceModuleList.clear()
            rvRecommendationAdapter.submitList(emptyList())
            rvAccessoryAdapter.submitList(emptyList())
            containerFrameDistance.visibility = View.GONE
            containerFrameImage.visibility = View.GONE
            serviceModuleAdapter.add(
                id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceModule(
                    "Pilih Jenis Service / Choose Service Type*"
                )
            )
            refreshServiceTypes()


            // For a real vehicle, accessories, recommendations and service types are requested
            // with its id; the answers arrive in observeViewModel and observeServiceTypes.
            if (vehicleId != 0) {
                val postServiceTypeModule = vehicleAdapter.getItem(position)?.vehicle_id?.let {
                    RtbServiceTypePostModule(
                        it,
                        ""
                    )
                }
                if (postServiceTypeModule != null) {
                    rtbBookingViewModel.getAccessories(postServiceTypeModule)
                    rtbBookingViewModel.getRecommendationService(postServiceTypeModule)
                    rtbBookingViewModel.postServiceType(postServiceTypeModule)
                }
            }

        }

        spinnerSelectJarak.adapter = serviceDistanceAdapter

        spinnerSelectServiceType.apply {
            adapter = serviceModuleAdapter

            // Picking a service type refills the distance spinner and the repairs from that entry;
            // the prompt row goes through the same steps.
            setOnItemSelected { position, label ->
                Logger2.log("cek selected service = $label")
                if (position != 0) {
                    tv_placeholder_spinnerSelectServiceType.isVisible = false
                    spinnerSelectServiceType.isVisible = true
                } else {
                    tv_placeholder_spinnerSelectServiceType.isVisible = true
                    spinnerSelectServiceType.isVisible = true

                }


                val item = serviceModuleAdapter.getItem(position)
                item?.let {


                    // Clearing the distances and setting the spinner to 0 drops the distance
                    // picked for the previous type.
                    serviceDistanceAdapter.clear()
                    spinnerSelectJarak.setSelection(0)

                    repairModuleAdapter.clear()
                    repairModuleList.clear()
                    val perbaikanList = it.perbaikan
                    perbaikanList?.let { perbaikan ->
                        Logger2.debug("selecte Perbaikan umum = $perbaikan")
                        repairModuleAdapter.addAll(perbaikan)
                        repairModuleList.addAll(perbaikan)
                    }

                    // Position 1 starts with no repair choice (null), any other position with an
                    // empty one (""). The real-time submit reads this value to require repairs
                    // when the service type is at position 2.
                    setSelectedLocation(if (position == 1) null else "")
                    serviceDistanceAdapter.add(
                        RTBServiceTypeResultModel.ServiceList(
                            0,
                            "",
                            "",
                            "",
                            "Jarak Service / Service Distance *",
                            ""
                        )
                    )
                    // A "service_type_id" extra preselects the distance with that id. For services
                    // with ids 10 and 12 and an extra of 12, indexOfFirst gives 1 and the spinner
                    // moves to 2. An id that is not found gives -1, which takeIf turns into null,
                    // so no selection is made.
                    val serviceTypeId = intent.getIntExtra("service_type_id", 0)
                    val serviceDistance = it.services
                    serviceDistance?.let { services ->
                        serviceDistanceAdapter.addAll(services)

                        val index =
                            services.indexOfFirst { sd -> sd?.id == serviceTypeId }.takeIf { int ->
                                int >= 0
                            }
                        if (index != null) {
                            // position 0 of the spinner holds the placeholder entry
                            spinnerSelectJarak.setSelection(index + 1)
                        }

                    }
                    Logger2.debug("selecte service type = " + serviceDistance)
                    // Without distances, the odometer section hides and the progress bar stops;
                    // with distances, the section shows and the dealers reload.
                    if (it.services.isNullOrEmpty()) {
                        Logger2.debug("selecte service type 2")
                        containerSelectedOdometer.gone()
                        setLoadingState(false)
                    } else {
                        containerSelectedOdometer.visible()
                        Logger2.debug("selecte service type 1")
                        refreshDealers()
                    }


                }

                refreshServiceTypes()

            }
        }

        tv_placeholder_spinnerSelectJarak.highlightTextHintLinks("*")
        tv_placeholder_spinnerSelectJarak.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                spinnerSelectJarak.performClick()
            }
        })

        // Every distance pick, the prompt included, shows the progress bar; it stays until a later
        // step hides pb_loading.
        spinnerSelectJarak.spinnerItemSelected { pos, _ ->
            setLoadingState(true)
            if (pos != 0) {
                tv_placeholder_spinnerSelectJarak.isVisible = false
                spinnerSelectJarak.isVisible = true
            } else {
                tv_placeholder_spinnerSelectJarak.isVisible = true
                spinnerSelectJarak.isVisible = true
            }

        }


    }



/**
 * Fills the booking kind spinner with two kinds and switches layouts on each pick. "Service
 * Berkala dan Perbaikan Umum" shows llTipeService and rlTipeService and fetches vehicles.
 * "Service, Cat dan Body" shows the Combine layouts and runs the two list loggers. Anything else
 * hides all four and sets the "Add Service Booking" title. The method then applies the link's
 * service_selected and dealer parameters.
 */
fun setUpServiceTypeCombine(){
    serviceTypeCombineAdapter.addAll(
        "Service Berkala dan Perbaikan Umum",
        "Service, Cat dan Body",
    )

    binding.spinnerSelectJenisService.adapter = serviceTypeCombineAdapter
    binding.spinnerSelectJenisService.setOnItemSelected { position, name ->
        if(name =="Service Berkala dan Perbaikan Umum"){
            reloadDealers()
            refreshRecommendations()
            getViewModel().fetchVehicle()
            binding.llTipeService.visibility = View.VISIBLE
            binding.rlTipeService.visibility = View.VISIBLE
            binding.llTipeServiceCombine.visibility = View.GONE
            binding.rlTipeServiceCombine.visibility = View.GONE
            binding.tvTitle.text = "Service Booking"

        }
        else if(name == "Service, Cat dan Body"){
            reloadDealers()
            refreshRecommendations()

            launch {
                autoCompleteTvTransmission()
            }
            launch {
                autoCompleteTvCondition()
            }
            binding.llTipeService.visibility = View.GONE
            binding.rlTipeService.visibility = View.GONE
            binding.llTipeServiceCombine.visibility = View.VISIBLE
            binding.rlTipeServiceCombine.visibility = View.VISIBLE
            binding.tvTitle.text = "Service Booking"
        }
        else{
            reloadDealers()
            refreshRecommendations()

            binding.llTipeService.visibility = View.GONE
            binding.rlTipeService.visibility = View.GONE
            binding.llTipeServiceCombine.visibility = View.GONE
            binding.rlTipeServiceCombine.visibility = View.GONE
            binding.tvTitle.text = "Add Service Booking"

        }

    }

    // service_selected picks both the booking kind and the form: when it is absent, 0 gives the
    // first kind and module 0; 1 gives "Service, Cat dan Body" and module 1.
    val typeServiceParam = intent.data?.getQueryParameter("service_selected")?.toInt() ?: 0
    selectServiceType(typeServiceParam)
    // The chooser's choice is also the form shown: 0 the real-time form, 1 the service booking form.
    selectModule(typeServiceParam)
    // Runs 800 ms later, after the layouts above have been switched, and then fills the selected
    // dealer from the link.
    launch {
        delay(800L)
        // The preselected dealer arrives as JSON in the "dealer" query parameter
        val typeDealerParam = intent?.takeIf  {intent !=null && (intent.data != null)?: false}?.run{
            data?.getQueryParameter("dealer")
        }
        var paramDealer: DealerModel.Data?

        paramDealer = typeDealerParam?.let {
            // Without a dealer in the link ("dealer" absent or "null") the dealer chosen or handed
            // over stays.
            try { Gson().fromJson<DealerModel.Data>(typeDealerParam, object : TypeToken<DealerModel.Data>() {}.type) } catch (e: JsonSyntaxException) { null }
        } ?: return@launch
        // The parsed dealer becomes selectedDealer, which later bounds the time picker and the
        // disabled days. Its dealer_id goes into dealerCode through toString, and its nickname is
        // shown on both Combine address fields.
        setSelectedDealer(paramDealer)
        setDealerName(getSelectedDealer()?.nickname ?: "")
        setDealerCode(getSelectedDealer()?.dealer_id.toString())
        binding.tvAddressCombine.setText(getSelectedDealer()?.nickname)
        binding.tvAddressCombine2.setText(getSelectedDealer()?.nickname)
        Logger2.log("cek dealer name = "+getSelectedDealer()?.nickname)
        Logger2.log("cek dealer name = "+ getSelectedDealer().toString())
    }


    // The selection is set here as well as in selectServiceType's coroutine; after that,
    // llServiceTipe hides.
    binding.spinnerSelectJenisService.setSelection(typeServiceParam)
    binding.llServiceTipe.visibility = View.GONE
}

/**
 * Sets the booking kind position from a coroutine on the lifecycle scope, so nothing happens once
 * the screen is gone.
 */
fun selectServiceType(position: Int) {
    launch {
        binding.spinnerSelectJenisService.setSelection(position)
    }
}

    // Fills the note fields from the launching link and wires up the form's click handlers.
    fun setupViews() {

        val intent = intent
        // The link's "note" parameter prefills both complaint boxes, the real-time one and the
        // service booking one; without it they stay empty.
        val note = intent?.data?.getQueryParameter("note")

        findViewById<EditText>(R.id.etabSResidence).setText(note)
        findViewById<EditText>(R.id.etABResidence).setText(note)

        highlightTextHintLinks(findViewById<TextView>(R.id.selectDate), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.selectTime), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.selectDateAmbil), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.selectTimeAmbil), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.dealerSelected), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.tv_service_advisor_selected), arrayOf("*"))

        // Tapping the toolbar acts as the back button.
        findViewById<Toolbar>(R.id.toolbar_realtime).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })

        // The dealer screen opens only after a service type is chosen, and address becomes "RSB"
        // so the vehicle observer preselects for this form. serviceId carries the spinner position
        // as text rather than a type id, and the result returns under galleryRequestCode.
        findViewById<RelativeLayout>(R.id.selectDealerSuggestion).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                var item = findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin)
                if(item.selectedItemPosition > 0){
                    address = "RSB"
                    val i = ActivityNavigator.createIntent(
                        this@RealTimeServiceBookingAddActivity, DealerActivity::class.java, arrayOf())
                    i.putExtra("result", true)
                    i.putExtra("from", "service_booking")
                    i.putExtra("fromType", address)
                    i.putExtra("serviceId", item.selectedItemPosition.toString())
                    startActivityForResult(i, galleryRequestCode)
                }else{
                    showMessage("Mohon pilih jenis service terlebih dahulu")

                }

            }
        })

        // Checks the real-time form in this order and shows one toast for the first gap: car,
        // service type, date, time, preference, dealer information, then dealerCode through
        // getServiceNote. Only a complete form goes on to the cost estimate request.
        findViewById<RelativeLayout>(R.id.btnSubmit).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                var carTypePosition = findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition
                var serviceTypePosition = findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin).selectedItemPosition
                var selectedDate = findViewById<TextView>(R.id.selectDate).text
                var selectedTime = findViewById<TextView>(R.id.selectTime).text
                var selectDelear = findViewById<TextView>(R.id.tvDealerInformation)
                var itemS: RTBServiceTypeResultModel.ServiceList? =null
                var idTypeService =0
                if (carTypePosition <= 0) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Car type", Toast.LENGTH_SHORT).show()
                } else if (serviceTypePosition <= 0) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Service type", Toast.LENGTH_SHORT).show()
                } else if (selectedDate.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Date", Toast.LENGTH_SHORT).show()
                } else if (selectedTime.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Time", Toast.LENGTH_SHORT).show()
                } else if ("${managedServiceAdapter.getItem(findViewById<Spinner>(R.id.rtb_sb_serviceChoose_selectType).selectedItemPosition)}" == "Preferensi Service / Service Preference*") {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Choose Option", Toast.LENGTH_SHORT).show()
                } else if (selectDelear.text.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Dealer Schedule", Toast.LENGTH_SHORT).show()
                } else if (getServiceNote(this@RealTimeServiceBookingAddActivity).isNullOrEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Delear Id", Toast.LENGTH_SHORT).show()
                } else {
                    Logger.log("cek select jarak = %s", serviceTypePosition)
                    // Service type position 2 needs at least one repair, so an empty or null
                    // selectedLocation stops here with a message.
                    if(selectedLocation.isNullOrEmpty() && serviceTypePosition == 2){
                        showMessage("Silahkan Pilih Minimal 1 Data Perbaikan")
                    }else{
                        // The cleaned dealer name list is computed but not used further.
                        val dealerNames = dealerNameList.toString().replace("[", "").replace("]", "")
                        // The distance id comes from the cost estimation service spinner. Its
                        // prompt row has id 0, which takeIf turns into null, so no distance is
                        // sent unless a real one is chosen.
                        if(!serviceDistanceAdapter.isEmpty){
                            if(findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition >=0){
                                itemS = serviceDistanceAdapter.getItem(findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition)
                                idTypeService = itemS?.id ?: 0
                            }
                        }
                        // Sends the vehicle id (0 if none), the dealer (the slot dealer, else
                        // dealerId, else 0), the repair ids and the distance id; repairs "4,9" and
                        // distance 12 travel as those values. The answer opens the estimate screen
                        // in observeCostEstimation.
                        val data = RtbCostEstimationPostModule(
                                selectedDealerId ?: 0, getSelectedServiceId(this@RealTimeServiceBookingAddActivity) ?: 0, selectedLocation,
                            idTypeService.takeIf { it != 0 }
                        )
                        viewModel.getCostEstimation(data)
                    }
                }
            }
        })

        // Checks the service booking form in this order and stops at the first gap with a toast:
        // service type, date, time, dealer, car. A complete form becomes a ServiceBookingPost.
        findViewById<RelativeLayout>(R.id.btnSubmitSB).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                var serviceTypePosition = findViewById<Spinner>(R.id.sb_select_service_type_spin).selectedItemPosition
                var selectedDate = findViewById<TextView>(R.id.selectDateSB).text
                var selectedTime = findViewById<TextView>(R.id.selectTimeSB).text
                var selectedAddress = findViewById<TextView>(R.id.dealerSelectedSB).text
                var carTypePosition = findViewById<Spinner>(R.id.rtb_sb_select_car_type_spin).selectedItemPosition
                var complaints = findViewById<EditText>(R.id.etABResidence).text.toString()

                if (serviceTypePosition == 0) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Service Type", Toast.LENGTH_SHORT).show()

                } else if (selectedDate.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, R.string.select_date, Toast.LENGTH_SHORT).show()
                }  else if (selectedTime.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, R.string.select_time, Toast.LENGTH_SHORT).show()
                } else if (selectedAddress.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, R.string.select_dealer, Toast.LENGTH_SHORT).show()
                } else if (carTypePosition <= 0) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Car type", Toast.LENGTH_SHORT).show()
                } else {
                    // The vehicle id is sent as text. A car spinner position of -1 cannot reach
                    // here, because the car check refuses every position up to 0.
                    var id = vehicleAdapter.getItem(findViewById<Spinner>(R.id.rtb_sb_select_car_type_spin).selectedItemPosition)?.vehicle_id?.toString()
                    var id_type = if (findViewById<Spinner>(R.id.sb_select_service_type_spin).selectedItemPosition == -1) {
                        0
                    } else {
                        adapterServiceTypeSB.getItem(findViewById<Spinner>(R.id.sb_select_service_type_spin).selectedItemPosition)?.id ?: 0
                    }
                    // A subscription id is sent only when the chosen type has subs; otherwise it
                    // stays null.
                    var id_Subscription: Int? = null
                    if(subsAdapter.count >0){
                        id_Subscription = if (findViewById<Spinner>(R.id.sp_rtb_subscription).selectedItemPosition == -1) {
                            null
                        } else {
                            subsAdapter.getItem(findViewById<Spinner>(R.id.sp_rtb_subscription).selectedItemPosition)?.id
                        }
                    }
                    // The post carries the vehicle id, dealerCode, the type id, the subscription
                    // id, the date and time texts, the complaint, the qrcode value and the coupon
                    // text.
                    val modelData = ServiceBookingPost(
                        id ?: "",
                        dealerCode ?: "",
                        id_type,
                        id_Subscription,
                        selectedDate.toString(),
                        selectedTime.toString(),
                        complaints,
                        getVehicleName(this@RealTimeServiceBookingAddActivity),
                        "", null,
                        findViewById<TextView>(R.id.couponSelected).text.toString()
                    )

                    // saveServiceBooking runs in a lifecycle coroutine, so leaving the screen
                    // cancels it.
                    this@RealTimeServiceBookingAddActivity.launch {
                        saveServiceBooking(modelData)
                    }
                }

            }
        })

        // Opens the accessories dialog with the current accessory list under
        // "ListAccessoriesDialog".
        findViewById<RelativeLayout>(R.id.ll_accessories).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                val fragment = AccessoriesDialog.newInstance(
                    bundleOf("ListAccessoriesDialog" to accessories)
                )

                fragment.show(supportFragmentManager, "Accessories")
            }
        })

        // Opens the repair dialog with the repairs of the chosen service type under
        // "ListRecomendasiDialog".
        findViewById<RelativeLayout>(R.id.rl_list_perbaikan).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                val fragment = RecomendasiDialog.newInstance(
                    bundleOf("ListRecomendasiDialog" to repairModuleList)
                )

                fragment.show(supportFragmentManager, "Accessories")
            }
        })

        // Dealer suggestions need a vehicle: with selectedDealerId 0, nothing happens. The
        // distance id (0 when there are no distances) goes to DealerSuggestionRunnable, which runs
        // only once checkGpsThen finds GPS on.
        findViewById<TextView>(R.id.dealerSelected).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                val serviceId =
                    if (serviceDistanceAdapter.isEmpty) 0 else {
                        if (findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition >= 0) {
                            serviceDistanceAdapter.getItem(
                                findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition
                            )?.id
                        } else 0
                    }
                if (selectedDealerId == 0) return
                deliverResult(this@RealTimeServiceBookingAddActivity, DealerSuggestionRunnable(this@RealTimeServiceBookingAddActivity, serviceId))
            }
        })

        // Requests the advisors of the chosen dealer, or 0 when none is chosen; observeAdvisors
        // opens the list in a dialog.
        findViewById<TextView>(R.id.tv_service_advisor_selected).setOnClickListener(object :ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                viewModel.getServiceAdvisor(RtbServiceAdvisorPostModule(getSelectedServiceId(this@RealTimeServiceBookingAddActivity) ?: 0))
            }
        })

        // Clearing the coupon also drops the vehicle id, the real-time date, the vin and the text
        // list, and puts a fresh DatePickerDialog into datePickerDialog.
        findViewById<ImageView>(R.id.btnCouponClear).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                findViewById<TextView>(R.id.couponSelected).text = ""

                setVin(this@RealTimeServiceBookingAddActivity, null)
                vehicleId = null
                selectedDate = null
                setStringItems(this@RealTimeServiceBookingAddActivity, null)

                val dp = DatePickerDialog.newInstance(this@RealTimeServiceBookingAddActivity)
                datePickerDialog = dp

                findViewById<TextView>(R.id.selectDate).text = ""
            }
        })

        // Opens the coupon screen with the values the coupons are filtered by: date, the vehicle's
        // types joined with ", " (for example "A, B"), dealer, service category, sub service, user
        // id (0 when none is cached) and vehicle year. The result returns under cameraRequestCode.
        findViewById<RelativeLayout>(R.id.selectCoupon).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                val filterIntent = ActivityNavigator.createIntent(this@RealTimeServiceBookingAddActivity, AvailableCouponsActivity::class.java, arrayOf()).apply {
                    putExtra("date", selectedDate)
                    var extraType: String? = null
                    if(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition != -1){
                        if(vehicleAdapter.count >0){
                            val itemC = vehicleAdapter.getItem(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition)
                            extraType = itemC?.types?.joinToString()
                            putExtra("extraType", extraType)
                        }
                    }

                    putExtra("dealer_id", getSelectedServiceId(this@RealTimeServiceBookingAddActivity)?: 0)
                    if(findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin).selectedItemPosition != -1){
                        if(serviceModuleAdapter.count >0){
                            val itemC = serviceModuleAdapter.getItem(findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin).selectedItemPosition)
                            putExtra("service_id", itemC?.category)
                        }
                    }
                    // A sub service id is sent only while bookingSubsAdapter has entries, and any
                    // position up to 0 sends 0.
                    if((bookingSubsAdapter?.count ?: 0) >0){
                        val sub = if (findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition > 0) {
                            val itemC = bookingSubsAdapter?.getItem(findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition)
                            itemC?.id
                        } else 0
                        putExtra("service_sub_id", sub)
                    }
                    putExtra("user_id", if (CachePrefs.getUserId().isNotEmpty()) CachePrefs.getUserId().toInt() else 0)
                    if(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition != -1){
                        val itemC = vehicleAdapter.getItem(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition)
                        putExtra("vehicle_year", itemC?.vehicle_year?.toInt())
                    }

                }
                startActivityForResult(filterIntent, cameraRequestCode)
            }
        })

        // Clears the chosen dealer's name and the date label, then hides this clear button.
        findViewById<ImageButton>(R.id.imb_clear).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                setDealerName(this@RealTimeServiceBookingAddActivity, null)
                findViewById<TextView>(R.id.tv_rtb_rsb_selected_date).text = null
                findViewById<ImageButton>(R.id.imb_clear).visibility = View.GONE
            }
        })


    }

    /**
     * Registers the screen's LiveData observers; observeViewModel adds the vehicle, accessory and
     * recommendation observers first and then the others.
     */
    fun onResumeRefresh() {
        observeViewModel()
        observeServiceTypes()
    }

    /**
     * Opens the service time picker bounded by the chosen dealer's hours for the chosen day, then
     * applies the pick through updateServiceRange.
     */
    fun showStartTimePicker() {
        // Formatkan selectedDate untuk mencocokkan hari dengan struktur JSON
        val selectedDateStr = selectedDate?.let { StringUtils.normalize(it) }

        // Cari service_work_hour sesuai hari yang dipilih
        val serviceWorkHour = selectedDealer
            ?.service_work_hour
            ?.firstOrNull { it.day?.lowercase() == selectedDateStr?.lowercase() }
        // Hours come from the first two digits: "07:30" becomes "0730" and then 7. The minutes are
        // dropped, so that dealer's window opens at 07:00.
        val start = serviceWorkHour?.start?.replace(":","")
        val end = serviceWorkHour?.end?.replace(":","")

        // Default waktu mulai dan selesai
        val minHour = selectedDealer?.service_work_hour?.takeIf { it.isNotEmpty() }?.let { start?.take(2) }?.toInt() ?: 8
        val maxHour = selectedDealer?.service_work_hour?.takeIf { it.isNotEmpty() }?.let { end?.take(2) }?.toInt() ?: 16

        Logger.log("cek time = ${start}")
        Logger.log("cek time = ${maxHour}")
        Logger.log("cek time = ${end}")
        Logger.log("cek time = ${minHour}")
        Logger.log("cek time = ${serviceWorkHour}")
        Logger.log("cek time = ${selectedDateStr}")
        // Konfigurasi TimePickerDialog
        val timePickerBuilder = TimePickerDialog.Builder().apply {
            setTitleColor(R.style.e)
            setTextColor(R.color.a)
            setSelectedColor(R.color.h)
            setButtonColor(R.style.g)
            setDividerColor(R.style.f)
            // Jam sekarang sebagai default
            setCurrentTime(TimeValue(Calendar.getInstance()[Calendar.HOUR_OF_DAY], Calendar.getInstance()[Calendar.MINUTE]))
            setTimeRange(
                TimeRange(
                    TimeValue(minHour, 0),  // Jam mulai
                    TimeValue(maxHour, 0)  // Jam selesai
                )
            )
        }


        val timePickerDialog = timePickerBuilder.build()
        // The pick is kept as openHour and selectedIndex (hour and minute), and startHour becomes
        // the next hour. updateServiceRange then shows the pick, with the pickup time one hour
        // later.
        timePickerDialog.setOnTimeSetListener { hour, minute ->
            val decimalFormat = DecimalFormat("00")
            val time = "${decimalFormat.format(hour)}:${decimalFormat.format(minute)}"

            Logger.log("cek selected = $time")

            startHour = hour + 1 // Menggunakan gaya Kotlin untuk akses field
            decimalFormat.format(startHour)
            decimalFormat.format(minute)

            Logger.log("cek time selected $hour : $minute")

            openHour = hour
            selectedIndex = minute

            updateServiceRange(hour, minute)
        }

        // Tampilkan TimePickerDialog
        timePickerDialog.show(supportFragmentManager, "timeCreate")
    }

    /**
     * Opens the pickup time picker from the given time to 18:00, starting at that time; the pick
     * goes to updateRepairRange.
     */
    fun showEndTimePicker(currentHour: Int, currentMinute: Int) {

        val timePickerBuilder = TimePickerDialog.Builder().apply {
            setTitleColor(R.style.e)
            setTextColor(R.color.a)
            setSelectedColor(R.color.h)
            setButtonColor(R.style.g)
            setDividerColor(R.style.f)
            setCurrentTime(TimeValue(currentHour, currentMinute))
            setTimeRange(TimeRange(TimeValue(currentHour, currentMinute), TimeValue(18, 0)))

        }

        val timePickerDialog = timePickerBuilder.build()
        timePickerDialog.setOnTimeSetListener { hour, minute ->

            val decimalFormat = DecimalFormat("00")
            val time = "${decimalFormat.format(hour)}:${decimalFormat.format(minute)}"

            Logger.log("cek selected = $time")

            startHour = hour + 1
            decimalFormat.format(startHour)
            decimalFormat.format(minute)

            updateRepairRange(hour, minute)
        }

        timePickerDialog.show(supportFragmentManager, "timeCreate")
    }

    /**
     * Binds the service booking form's spinners and observes its vehicle and service type lists.
     */
    fun spinnerSetupSB() {
        // Spinner: Vehicle
        findViewById<Spinner>(R.id.rtb_sb_select_car_type_spin).adapter = adapterVehicle

        // Spinner: Sub Service
        findViewById<Spinner>(R.id.sp_rtb_subscription).adapter = adapterSubServiceTypeSB

        // Spinner: Service Type
        findViewById<Spinner>(R.id.sb_select_service_type_spin).apply {
            adapter = adapterServiceTypeSB
            // A picked type's subs replace the sub service entries. Views D and E show, and the
            // dealers reload, only when there are subs; otherwise D and E hide.
            setOnItemSelected { position, name ->
                adapterServiceTypeSB.getItem(position)?.let { parent ->
                    adapterSubServiceTypeSB.apply {
                        clear()
                        addAll(parent.subs)
                    }
                    if (parent.subs.isNotEmpty()) {
                        this@RealTimeServiceBookingAddActivity.findViewById<ConstraintLayout>(R.id.D).show()
                        this@RealTimeServiceBookingAddActivity.findViewById<RelativeLayout>(R.id.E).show()
                        refreshDealers()
                    } else {
                        this@RealTimeServiceBookingAddActivity.findViewById<ConstraintLayout>(R.id.D).hide()
                        this@RealTimeServiceBookingAddActivity.findViewById<RelativeLayout>(R.id.E).hide()
                    }
                }
            }
        }

        // View Model Observers
        getViewModel().vehicleListLiveData().observe(this) { list ->
            adapterVehicle.clear()
            adapterVehicle.add(
                VehicleModel.Data(
                    null, null, null, null, "Pilih Kendaraan / Choose Vehicle", 0, null, null,
                    null, null, null, null, null, null, "", null,
                    null, null, null, null, null, "", null, null,
                    null, null, null, null, null, null, 1000, null
                )
            )

            adapterVehicle.addAll(list)
            Logger.debug(">>> adapter ${adapterVehicle.count}")
            Logger.debug(">>> list API ${list.size}")
            // Looks for the vehicle whose id equals selectedDealerId (the vehicle id); for example
            // id 57 at index 2 gives position 3. Without a match, selectedPosition keeps its
            // earlier value, which is -1 at first.
            list.forEachIndexed { index, vehicle ->
                if (vehicle.vehicle_id == selectedDealerId) {
                    selectedPosition = index + 1
                }
            }
            // Preselects only when the real-time dealer screen was the last one opened ("RSB").
            if (address == "RSB" && selectedPosition != -1) {
                findViewById<Spinner>(R.id.rtb_sb_select_car_type_spin).setSelection(selectedPosition)
            }
            applyVehicleList(list)
        }

        // Service types arrive from summaryVM through serviceTypeListLiveData. The prompt with id
        // 0 goes first, and the vehicles are fetched again afterwards.
        getViewModel().serviceTypeListLiveData().observe(this) { list ->
            adapterServiceTypeSB.clear()
            adapterServiceTypeSB.add(
                ServiceBookingServiceModel.Data(
                    id = 0,
                    name = "Pilih Jenis Service / Choose Service Type*"
                )
            )
            adapterServiceTypeSB.addAll(list)
            refreshVehicles()

        }

    }



    /**
     * Records the form screen; CurrentPageLogListener adds the current_page entry to the logged
     * values.
     */
    fun trackFormScreen() {
        trackScreen(
            "Add Real Time Service Booking - Form",
            CurrentPageLogListener
        )
    }


    /**
     * On every cost estimate state, builds the booking post from the form as it stands and opens
     * the estimate screen with it. The chosen distance's id is sent, and the prompt row's 0 goes
     * as null.
     */
    fun observeCostEstimation() {
        getViewModel()
            .costEstimationResult
            .observe(this) { resource ->
                val listService =
                    if ((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition >= 0) adapterSubServiceTypeCategory.getItem((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition)?.id else 0

                // The distance's kind_description, only for a real distance (position above 0).
                val noticeRoute =
                    if ((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition > 0) adapterSubServiceTypeCategory.getItem((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition)?.kind_description else null

                // Carries the vehicle id, the booking date as dd-MM-yyyy, the time texts, the
                // note, the accessory ids, the coupon id (0 as null), "tinggal" or "tunggu", the
                // pickup date, the slot dealer and hours, the service type label, the distance and
                // repair ids, and the car id.
                val postModuleList = RtbCreateBookingPostModule(
                    selectedDealerId ?: 0,
                    bookingDate.orEmpty(),
                    (findViewById<View>(R.id.selectTime) as TextView)
                        .text
                        .toString(),
                    (findViewById<View>(R.id.etabSResidence) as EditText)
                        .text
                        .toString(),
                    selectedPlate.orEmpty(),
                    if (serviceTypeCarYear == 0) null else serviceTypeCarYear,
                    if (model == "Kendaraan Ditinggal / Drop Off Vehicle") "tinggal" else "tunggu",
                    locationItem.orEmpty(),
                    (findViewById<View>(R.id.selectTimeAmbil) as TextView)
                        .text
                        .toString(),
                    selectedService ?: 0,
                    bookingTime.orEmpty(),
                    returnTime.orEmpty(),
                    adapterServiceTypeCategory.getItem((findViewById<View>(R.id.rtb_sb_select_service_type_spin) as Spinner).selectedItemPosition).toString(),
                    if (listService == 0) null else listService,
                    pickUpAddressId,
                    "",
                    if (selectedCarId == 0) null else selectedCarId,
                    1,
                )
                // Success and error both reload the booking list and open the estimate screen with
                // the same extras, except that only success passes the estimate and error passes
                // null. A success without data opens nothing.
                when (resource) {
                    is RealtimeBookingViewModel.Resource.SuccessResource<*> -> {
                        val data = resource.data
                        if (data != null) {
                            ActivityNavigator.startActivity(
                                this,
                                RealTimeServiceBookingEstimasiHargaActivity::class.java,
                                arrayOf(
                                    "ListCostEstimation" to data,
                                    "ListAccessories" to accessories,
                                    "ListService" to repairModuleList,
                                    "PostBooking" to postModuleList,
                                    "coupon_name" to (findViewById<View>(R.id.couponSelected) as TextView).text
                                        .toString(),
                                    "note_keluhan" to (findViewById<View>(R.id.etabSResidence) as EditText).text.toString(),
                                    "booking_id" to serviceTypeCarId,
                                    "dealerName" to officialName,
                                    "jenisMobileName" to adapterVehicle.getItem((findViewById<View>(R.id.rtb_costEstimation_select_car_type_spin) as Spinner).selectedItemPosition)?.brand_name,
                                    "cekJarakPosition" to noticeRoute,
                                ),
                            )
                        }
                        getViewModel().reloadBookingList()
                        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility = View.GONE
                    }

                    is RealtimeBookingViewModel.Resource.ErrorResource<*> -> {
                        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility = View.GONE
                        getViewModel().reloadBookingList()
                        ActivityNavigator.startActivity(
                            this,
                            RealTimeServiceBookingEstimasiHargaActivity::class.java,
                            arrayOf(
                                "ListCostEstimation" to null,
                                "ListAccessories" to accessories,
                                "ListService" to repairModuleList,
                                "PostBooking" to postModuleList,
                                "coupon_name" to (findViewById<View>(R.id.couponSelected) as TextView).text
                                    .toString(),
                                "note_keluhan" to (findViewById<View>(R.id.etabSResidence) as EditText).text.toString(),
                                "booking_id" to serviceTypeCarId,
                                "dealerName" to officialName,
                                "jenisMobileName" to adapterVehicle.getItem((findViewById<View>(R.id.rtb_costEstimation_select_car_type_spin) as Spinner).selectedItemPosition)?.brand_name,
                                "cekJarakPosition" to noticeRoute,
                            ),
                        )
                    }

                    is RealtimeBookingViewModel.Resource.LoadingResource<*> -> {
                        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility = View.VISIBLE
                        // Loading shows the progress bar and asks the view model to reset its
                        // state.
                        getViewModel().resetState()
                    }

                    is RealtimeBookingViewModel.Resource.EmptyResource<*> -> {
                        // Empty reloads the booking list and hides the progress bar.
                        getViewModel().reloadBookingList()
                        setDefaultText()
                    }

                }
            }
    }

    /**
     * Creates the service booking adapters for service types and subs; spinnerSetupSB and the
     * submit and coupon handlers use them afterwards.
     */
    fun initAdapters() {
        serviceTypespinner = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )
        subsAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )
    }

    /**
     * Works out the total service hours as the chosen repairs' max_duration values plus the chosen
     * distance's max_duration. The distance prompt, or an empty duration, adds 0. For example,
     * repairs 1.5 and 2.0 with a distance of "1" give "4.5 jam" on tv_total_duration. With can
     * false, nothing is computed.
     */
    fun updateTotalDuration(can: Boolean) {
        if (can) {
            (findViewById<View>(R.id.layout_total_duration) as LinearLayout).visibility = View.GONE
            Logger.debug("cek calkulation 1 = ${(findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition}")
            Logger.debug("cek calkulation 2 = $adapterSubServiceTypeCategory")

            // Duration of the selected sub service; the first spinner entry adds nothing
            var subServiceTypePosition: Double? = 0.0
            if ((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition > 0){
                if (adapterSubServiceTypeCategory.getItem((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition)?.max_duration.isNullOrEmpty()) {
                    subServiceTypePosition = 0.0
                } else {
                    subServiceTypePosition =
                        adapterSubServiceTypeCategory.getItem((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition)?.max_duration?.toDouble()
                }
            }
            var durationTotal = 0.0
            for (duration in costDurationList) {
                durationTotal += duration.toDouble()
            }
            val durationTotalSpent = durationTotal + (subServiceTypePosition ?: 0.0)
            (findViewById<View>(R.id.tv_total_duration) as TextView).text = "${durationTotalSpent.toString()} jam"
        } else {
            (findViewById<View>(R.id.layout_total_duration) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Shows dealer suggestions. On success the list is replaced and a DealerRecommendationDialog
     * opens with it; on error the message shows; the loading and empty states drive the progress
     * bar.
     */
    fun observeDealerSuggestions() {
        getViewModel()
            .dealerSuggestionResult
            .observe(this) { resource ->
                when (resource) {
                    is RealtimeBookingViewModel.Resource.SuccessResource<*> -> {
                        val model = resource.data
                        if (model != null) {
                            // A success without data keeps the previous suggestions, which the
                            // dialog then shows.
                            dealerSuggestionList.let {
                                it.clear()
                                it.addAll(model)
                            }
                        }
                        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility = View.GONE

                        getViewModel().reloadBookingList()
                        DealerRecommendationDialog.newInstance(bundleOf("ListRecomendasiDialog" to dealerSuggestionList))
                            .show(supportFragmentManager, "Accessories")

                    }

                    is RealtimeBookingViewModel.Resource.ErrorResource<*> -> {
                        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility = View.GONE

                        showError(resource.message)
                        getViewModel().reloadBookingList()
                    }

                    is RealtimeBookingViewModel.Resource.LoadingResource<*> -> {
                        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility = View.VISIBLE
                        getViewModel().resetState()
                    }

                    is RealtimeBookingViewModel.Resource.EmptyResource<*> -> {
                        getViewModel().reloadBookingList()
                        setDefaultText()

                    }

                }
            }
    }


    /**
     * Takes one location fix once GPS is on and keeps latitude and longitude as text. With GPS
     * off, the location settings dialog appears instead and no fix is taken.
     */
    fun requestCurrentLocation() {
        checkGpsThen {
            SmartLocation.with(this).location().oneFix()
                .start {
                    latitude = it.latitude.toString()
                    longitude = it.longitude.toString()
                }
        }
    }


    /**
     * Preselects the real-time service type from the "serviceTypeId" extra and then from
     * "service_category_type", matching each against the entry's category; a later match replaces
     * an earlier one. The comparison is plain equality, so a missing extra (null) matches an entry
     * whose category is null.
     */
    fun preselectServiceCategory() {
        intent.getStringExtra("serviceTypeId")?.let { pre ->
            for (index in 0 until adapterServiceTypeCategory.count) {
                val item = adapterServiceTypeCategory.getItem(index)
                if (item != null) {
                    if (item.category == pre)
                        (findViewById<View>(R.id.spinner_service_type) as Spinner).setSelection(index, true)
                }
            }
        }
        val serviceCategoryType = intent.getStringExtra("service_category_type")
        for (index in 0 until adapterServiceTypeCategory.count) {
            val item = adapterServiceTypeCategory.getItem(index)
            if (item?.category == serviceCategoryType)
                (findViewById<View>(R.id.spinner_service_type) as Spinner).setSelection(index, true)
        }
        adapterServiceTypeCategory.also {
            Logger.info("selecte service type category = ${it}")
        }
        Logger.info("selecte service type category = ${intent.getStringExtra("service_category_type")}")
        Logger.info("selecte service type category = ${intent.getIntExtra("service_type_id", 0)}")
        Logger.info("selecte service type category = ${intent.getIntExtra("vehicle_id", 0)}")
    }
    /**
     * Mirrors the accessory choice from the view model: the chosen list drives the recycler, the
     * flags on accessoryList and the accessory ids in selectedPlate.
     */
    fun observeAccessories() {
        viewModel.selectedAccessories.observe(this) {
            if (it.isNullOrEmpty()) {
                (findViewById<View>(R.id.rv_list_accessories) as RecyclerView).visibility = View.GONE
                for (i in accessoryList.indices) accessoryList[i].isSelected = false

                rvASelectedAdapter.submitList(emptyList())

                locationList.clear()
                selectedPlate = ""
            } else {
                (findViewById<View>(R.id.rv_list_accessories) as RecyclerView).visibility = View.VISIBLE
                // Ids 3 and 7 end up as "3,7". Every id found in both lists is collected, whatever
                // its isSelected flag.
                locationList.clear()
                for (i in accessoryList.indices) {
                    for (j in it.indices) {
                        if (accessoryList[i].id == it[j].id) {
                            accessoryList[i].isSelected = it[j].isSelected
                            locationList.add(it[j].id.toString())
                        }
                    }
                }

                // Selected ids joined as a comma separated list without brackets or spaces
                selectedPlate =
                    locationList.toString().replace("[", "").replace("]", "").replace(" ", "")

                rvASelectedAdapter.submitList(it)
            }
        }
    }

    /**
     * Selects the distance whose id equals the "subId" extra and recomputes the total duration;
     * without the extra, nothing happens.
     */
    fun preselectSubService() {
        val servId = intent.getStringExtra("subId")

        if (servId != null) {
            for (i in 0 until adapterSubServiceTypeCategory.count)
                if (adapterSubServiceTypeCategory.getItem(i)?.id == servId.toInt()) {
                    (findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).setSelection(i, true)
                    updateTotalDuration(true)

                }
        }
    }

    /**
     * A null plate is sent as an empty string; the outcome comes back through plateChecking.
     */
    fun setPlateNumber(plateNumber: String?) {
        Logger.logd("plate number $plateNumber")
        viewModel.checkPlateNumber(plateNumber ?: "")
    }

    /**
     * Follows the dealer slot chosen from the suggestions and the booking that choice makes.
     */
    fun observeDealerAndBooking() {
        viewModel.selectedDealer.observe(this) {

            // No slot: every suggestion's flag is cleared and the dealer information is emptied.
            if (it == null) {
                for (i in dealerSuggestionList)
                    for (j in i.suggestions ?: listOf())
                        j.isSelected = false

                (findViewById<View>(R.id.tvDealerInformation) as TextView).text = ""
                contactEmail = ""
            } else {

                (findViewById<View>(R.id.selectServiceAdvisor) as RelativeLayout).visibility = View.GONE
                (findViewById<View>(R.id.tvDealerInformation) as TextView).text = it.dealer_name
                contactEmail = it.dealer_name ?: ""
                // A slot hides the advisor selection, shows its dealer_name, records its dealer id
                // and hours, and clears the car id and the date label before booking.
                selectedbookingServiceId = it.dealer_id
                selectedHour = it.start
                selectedEndHour = it.end
                selectedCarId = null

                (findViewById<View>(R.id.tvSBSelectedDate) as TextView).text = ""

                val serviceId = if ((findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition >= 0) {
                    val service = adapterSubServiceTypeCategory.getItem(
                        (findViewById<View>(R.id.sp_rtb_cost_estimation_select_service) as Spinner).selectedItemPosition
                    )

                    service?.id
                } else {
                    0
                }

                val postModule =
                    RtbCreateBookingPostModule(
                        selectedDealerId ?: 0,
                        selectedDate ?: "",
                        selectedTime,
                        (findViewById<View>(R.id.etLicensePlate) as EditText).text.toString(),
                        selectedPlate ?: "",
                        if (selectedYear != 0) selectedYear else null,
                        // A dropped-off vehicle is booked as "tinggal", otherwise as "tunggu"
                        if (complaint == "Kendaraan Ditinggal / Drop Off Vehicle") "tinggal" else "tunggu",
                        selectedModel ?: "",
                        (findViewById<View>(R.id.tvWaktu) as TextView).text.toString(),
                        selectedbookingServiceId ?: 0,
                        selectedHour ?: "",
                        selectedEndHour ?: "",
                        if ((findViewById<View>(R.id.rtb_sb_select_service_type_spin) as Spinner).selectedItemPosition >= 0) adapterServiceTypeCategory.getItem(
                            (findViewById<View>(R.id.rtb_sb_select_service_type_spin) as Spinner).selectedItemPosition
                        ).toString() else "",
                        if (serviceId != 0) serviceId else null,
                        selectedLocation,
                        "",
                        if (selectedCarId != 0) selectedCarId else null,
                        null
                    )
                // Picking a slot books it at once; the window then shows as "Estimasi Waktu
                // Service : start - end".
                viewModel.postBookingNow(postModule)
                (findViewById<View>(R.id.tvHour) as TextView).text =
                    "Estimasi Waktu Service : " + selectedHour + " - " + selectedEndHour
            }

        }

        // On error, the slot display is cleared and the message is shown after "Dealer Booking".
        // On success, note and odometer take the booking id, and the hour and alert labels show.
        viewModel.createBookingResult.observe(this) {
            when (it) {
                is RealtimeBookingViewModel.Resource.ErrorResource -> {
                    viewModel.reloadBookingList()
                    (findViewById<View>(R.id.tvHour) as TextView).visibility = View.GONE
                    (findViewById<View>(R.id.tvBookingIdLabel) as TextView).visibility = View.GONE
                    (findViewById<View>(R.id.tvAlertBooking) as TextView).visibility = View.GONE
                    (findViewById<View>(R.id.tvDealerInformation) as TextView).text = ""
                    contactEmail = ""
                    showMessage("Dealer Booking \n${it.message}")
                }
                is RealtimeBookingViewModel.Resource.LoadingResource -> {
                    viewModel.resetState()
                }
                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    viewModel.reloadBookingList()
                    note = it.data?.booking_id.toString()
                    odometer = it.data?.booking_id
                    selectedCarId = null
                    (findViewById<View>(R.id.tvSBSelectedDate) as TextView).text = ""
                    (findViewById<View>(R.id.tvHour) as TextView).visibility = View.VISIBLE
                    (findViewById<View>(R.id.tvBookingIdLabel) as TextView).visibility = View.GONE
                    (findViewById<View>(R.id.tvAlertBooking) as TextView).visibility = View.VISIBLE
                }
                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    viewModel.reloadBookingList()
                    refreshPricing()
                }

            }

        }

    }

    /**
     * Empties the real-time form's dealer slot, dates, coupon range and payable section, and hides
     * the booking labels and the advisor selection; loadServiceModules calls it when the vehicle
     * changes.
     */
    fun resetFormFields() {

        (findViewById<View>(R.id.tvDate) as TextView).text = ""
        (findViewById<View>(R.id.tvSelectedModel) as TextView).text = ""
        (findViewById<View>(R.id.tvCarTypeCategory) as TextView).text = ""
        (findViewById<View>(R.id.tvWaktu) as TextView).text = ""
        (findViewById<View>(R.id.tvReturnDate) as TextView).text = ""
        pDSelectedDate = null
        couponEndDate = null
        availableDates = null
        (findViewById<View>(R.id.spPackageType) as Spinner).setSelection(0)
        (findViewById<View>(R.id.tvDealerInformation) as TextView).text = ""
        (findViewById<View>(R.id.tvPayableText) as TextView).text = null
        (findViewById<View>(R.id.btnClearPayable) as ImageButton).visibility = View.GONE
        contactEmail = ""
        (findViewById<View>(R.id.tvHour) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.tvBookingIdLabel) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.tvAlertBooking) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.rlPayableBtnHolder) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.selectServiceAdvisor) as RelativeLayout).visibility = View.GONE
        selectedbookingServiceId = null
        selectedCarId = null
        (findViewById<View>(R.id.tvSBSelectedDate) as TextView).text = null

    }

    /**
     * Empties the second group of date, type and model labels, the coupon range, the payable text
     * and the slot ids; loadServiceModules calls it after resetFormFields.
     */
    fun resetAccessoryFields() {
        (findViewById<View>(R.id.tvSDate) as TextView).text = ""
        (findViewById<View>(R.id.tvStypeCategory) as TextView).text = ""
        (findViewById<View>(R.id.tvSHour) as TextView).text = ""
        pDSelectedDate = null
        couponEndDate = null
        (findViewById<View>(R.id.spPackageType) as Spinner).setSelection(0)
        (findViewById<View>(R.id.tvSSelectedModel) as TextView).text = ""
        (findViewById<View>(R.id.tvPayableText) as TextView).text = null
        contactEmail = ""
        selectedbookingServiceId = null
        selectedDealerCode = null


    }

    /**
     * Clears the chosen dealer slot and its labels. onDateSet calls it after a new real-time date,
     * so a slot picked for another date is dropped.
     */
    fun resetBookingFields() {
        (findViewById<View>(R.id.tvCarTypeCategory) as TextView).text = ""
        (findViewById<View>(R.id.tvWaktu) as TextView).text = ""
        (findViewById<View>(R.id.tvReturnDate) as TextView).text = ""
        pDSelectedDate = null
        couponEndDate = null
        availableDates = null
        (findViewById<View>(R.id.spPackageType) as Spinner).setSelection(0)
        (findViewById<View>(R.id.tvDealerInformation) as TextView).text = ""
        contactEmail = ""
        (findViewById<View>(R.id.tvHour) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.tvBookingIdLabel) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.tvAlertBooking) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.rlPayableBtnHolder) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.selectServiceAdvisor) as RelativeLayout).visibility = View.GONE
        selectedbookingServiceId = null
        selectedCarId = null
        (findViewById<View>(R.id.tvSBSelectedDate) as TextView).text = null

    }

    /**
     * Mirrors the repair choice from the view model into the repairModuleList flags, the repair
     * ids in selectedLocation and their hours in priceList. For example repairs 4 and 9 with
     * max_duration "1.5" and "2" give "4,9" and 1.5 and 2.0.
     */
    fun observeRecommendations() {
        viewModel.selectedRepairItems.observe(this, Observer {
            if (it == null || it.isEmpty()) {
                findViewById<RecyclerView>(R.id.rv_list_perbaikan).visibility = View.GONE
                repairModuleList.forEach { it.isSelected = false }
                recomendationSelectedAdapter.submitList(emptyList())
                dealerNameList.clear()
                priceList.clear()
                // Set in both branches, so refreshPricing computes the total after the first
                // repair update.
                isServiceTypeCategorySelected = true
                selectedLocation = ""
                return@Observer
            }

            findViewById<RecyclerView>(R.id.rv_list_perbaikan).visibility = View.VISIBLE
            dealerNameList.clear()
            priceList.clear()
            for (index in repairModuleList.indices) {
                for (i in it.indices) {
                    if (repairModuleList[index].id == it[i].id) {
                        repairModuleList[index].isSelected = it[i].isSelected
                        dealerNameList.add(it[i].id.toString())
                        it[i].max_duration?.let { maxDuration ->
                            priceList.add(maxDuration.toDouble())
                        }
                    }
                }
            }
            // comma-separated ids of the selected repairs
            selectedLocation =
                dealerNameList.toString().replace("[", "").replace("]", "")
                    .replace(" ", "")
            isServiceTypeCategorySelected = true
            refreshServiceTypes()

            recomendationSelectedAdapter.submitList(it)
        })
    }

    /**
     * Clears the booking result section: pickup time, complaint, date and coupon range, campaign
     * code, note, dealer and advisor results, and the vehicle and advisor ids.
     */
    fun resetForm() {
        findViewById<TextView>(R.id.selectTimeAmbil).text = ""
        findViewById<TextView>(R.id.tvBookingComplaint).text = ""
        couponEndDate = null
        selectedDate = null
        availableDates = null
        findViewById<Spinner>(R.id.spCampaignCode).setSelection(0)
        findViewById<TextView>(R.id.tvBookingNote).text = ""
        selectedLocation = ""
        findViewById<TextView>(R.id.tvBookingDealerResultName).visibility = View.GONE
        findViewById<TextView>(R.id.tvBookingDealerResultAddress).visibility = View.GONE
        findViewById<TextView>(R.id.tvBookingDealerResultTel).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.tvBookingSARel).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.cvBookingDealerResult).visibility = View.GONE
        selectedDealerId = null
        advisorId = null
        findViewById<TextView>(R.id.tvBookingAdvisorResultName).text = null
    }

    /**
     * Wires the real-time date and time fields. Both date fields share datePick, bounded from
     * tomorrow to one year ahead and, when a coupon is chosen, to its days.
     */
    fun setupSchedulePickers() {
        val formatNoDigit = DecimalFormat("00")
        datePick = DatePickerDialog.newInstance(this)

        findViewById<TextView>(R.id.selectDate).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val min = Calendar.getInstance()
                val max = Calendar.getInstance()
                max.add(Calendar.YEAR, 1)
                min.add(Calendar.DAY_OF_YEAR, 1)
                datePick.setMinDate(min)
                datePick.setMaxDate(max)
                // Marks selectDate as the field that opened the picker.
                selectedCarItemPosition = 0
                availableDates?.let { dates ->
                    datePick.setSelectableDays(
                        dates.map { DateUtils.parseCalendar(it, "yyyy-MM-dd") }.toTypedArray()
                    )
                }

                datePick.show(supportFragmentManager, "date")
            }
        })

        // setOnClickListener below makes the view clickable again, so isEnabled = false is what
        // keeps this picker closed until the field is enabled.
        findViewById<TextView>(R.id.selectDateAmbil).isEnabled = false
        findViewById<TextView>(R.id.selectDateAmbil).isClickable = false

        findViewById<TextView>(R.id.selectDateAmbil).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val min = Calendar.getInstance()
                val max = Calendar.getInstance()
                max.add(Calendar.YEAR, 1)
                min.add(Calendar.DAY_OF_YEAR, 1)
                datePick.setMinDate(min)
                datePick.setMaxDate(max)
                selectedCarItemPosition = 1
                availableDates?.let { dates ->
                    datePick.setSelectableDays(
                        dates.map { DateUtils.parseCalendar(it, "yyyy-MM-dd") }.toTypedArray()
                    )
                }

                datePick.show(supportFragmentManager, "date")
            }
        })

        val timeDialog =
            TimePickerDialog.newInstance(
                { _, hourOfDay: Int, minute: Int, _ ->
                    findViewById<TextView>(R.id.selectTime).text =
                        "${formatNoDigit.format(hourOfDay)}:${formatNoDigit.format(minute)}"
                }, true
            )
        timeDialog.setMinTime(8, 0, 0)
        timeDialog.setMaxTime(16, 0, 0)

        findViewById<TextView>(R.id.selectTime).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                Logger.debug("cek selected = %s", Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
                Logger.debug("cek selected = %s", Calendar.getInstance().get(Calendar.MINUTE))
                // Opens the picker bounded by the chosen dealer's hours.
                showServiceTimePicker()
            }
        })

        findViewById<TextView>(R.id.selectTimeAmbil).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Before any service time is picked, pickupHour and pickupMinute are 0, so the
                // range runs from 00:00 to 18:00.
                showEndTimePicker(pickupHour, pickupMinute)
            }
        })
    }

    /**
     * null clears every advisor flag and the advisor name; otherwise the name shows and advisorId
     * keeps the id.
     */
    fun observeSelectedAdvisor() {
        viewModel.selectedAdvisor.observe(this, Observer {
            if (it == null) {
                advisorServiceTypeList.forEach { it.isSelected = false }
                findViewById<TextView>(R.id.tvBookingAdvisorResultName).text = ""
                return@Observer
            }

            findViewById<TextView>(R.id.tvBookingAdvisorResultName).text = it.name
            advisorId = it.id
        })
    }

    /**
     * Fills the real-time service types from the view model. Each success replaces the service
     * type entries after a prompt and adds a prompt to the repair and distance adapters.
     */
    fun observeServiceTypes() {
        viewModel.serviceTypeDetail.observe(this, Observer {
            when (it) {
                is RealtimeBookingViewModel.Resource.SuccessResource<*> -> {
                    it.data?.let { serviceTypeData ->
                        adapterServiceTypeCategory.clear()

                        adapterServiceTypeCategory.add(
                            RTBServiceTypeResultModel.ServiceModule("Pilih Jenis Service / Choose Service Type*")
                        )
                        adapterServiceTypePerbaikan.add(
                            RTBServiceTypeResultModel.PerbaikanModule(
                                0,
                                "Jarak Service / Service Distance *",
                                "",
                                "",
                                ""
                            )
                        )
                        adapterSubServiceTypeCategory.add(
                            RTBServiceTypeResultModel.ServiceList(
                                0,
                                "",
                                "",
                                "",
                                "Jarak Service / Service Distance *",
                                ""
                            )
                        )

                        // repairModuleList is emptied, and the non-null service types are appended
                        // to serviceModuleList.
                        repairModuleList.clear()

                        serviceTypeData.service?.let { sList ->
                            adapterServiceTypeCategory.addAll(sList)
                            sList.forEach { serviceList ->
                                if (serviceList != null) {
                                    serviceModuleList.add(serviceList)
                                }
                            }
                        }

                        refreshVehicles()
                    }

                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                    viewModel.reloadBookingList()
                }
                is RealtimeBookingViewModel.Resource.ErrorResource<*> -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                    viewModel.reloadBookingList()
                    showErrorSnackBar(it.message)
                }
                is RealtimeBookingViewModel.Resource.EmptyResource<*> -> {
                    refreshPricing()
                    viewModel.reloadBookingList()
                }
                is RealtimeBookingViewModel.Resource.LoadingResource<*> -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                    viewModel.resetState()
                }
            }
        })
    }

    /**
     * Wires the service booking date and time fields.
     */
    fun setupBookingPickers() {
        val formatNoDigit = DecimalFormat("00")
        datePick = DatePickerDialog.newInstance(this)

        findViewById<TextView>(R.id.selectDateSB).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val min = Calendar.getInstance()
                val max = Calendar.getInstance()
                max.add(Calendar.YEAR, 1)
                min.add(Calendar.DAY_OF_YEAR, 1)
                datePick.setMinDate(min)
                datePick.setMaxDate(max)

                // A coupon narrows the range: its start date (selectedDate3) and end date
                // (couponEndDate), both yyyy-MM-dd, replace tomorrow and one year ahead.
                minServiceDate?.let {
                    datePick.setMinDate(DateUtils.parseCalendar(it, "yyyy-MM-dd"))
                }

                maxServiceDate?.let {
                    datePick.setMaxDate(DateUtils.parseCalendar(it, "yyyy-MM-dd"))
                }

                availableDates?.let {
                    datePick.setSelectableDays(
                        it.map {
                            DateUtils.parseCalendar(
                                it,
                                "yyyy-MM-dd"
                            )
                        }.toTypedArray()
                    )
                }

                datePick.show(supportFragmentManager, "date")
            }
        })

        val timeDialog =
            TimePickerDialog.newInstance({ _, hourOfDay: Int, minute: Int, _ ->
                findViewById<TextView>(R.id.selectTimeSB).text =
                    "${formatNoDigit.format(hourOfDay)}:${formatNoDigit.format(minute)}"
            }, true)
        timeDialog.setMinTime(9, 0, 0)
        timeDialog.setMaxTime(16, 0, 0)

        findViewById<TextView>(R.id.selectTimeSB).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Opens the dealer-bound service time picker, which also fills the real-time time
                // fields.
                showServiceTimePicker()
            }
        })
    }

    /**
     * Asks whether to log in: yes navigates to login through LoginDialogConfirmListener, and no
     * dismisses the dialog.
     */
    private fun showLoginPrompt() {
        val alertDialog = AlertHelper.buildAlertDialog(this) {
            setMessageRes(R.string.login_prompt_message)
            setPositiveButton(android.R.string.yes, LoginDialogConfirmListener(this@RealTimeServiceBookingAddActivity))
            setNegativeButton(android.R.string.no, LoginDialogDismissListener)
        }
        alertDialog.show()
    }

    /**
     * Shows the chosen dealer's advisors in a dialog. Errors show their message, and the loading
     * and empty states handle the progress bar and the duration.
     */
    private fun observeAdvisors() {
        getViewModel().advisorResult.observe(this) {
            when (it) {
                is RealtimeBookingViewModel.Resource.ErrorResource<*> -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility =
                        View.GONE
                    getViewModel().reloadBookingList()
                    showMessage(it.message)
                }
                is RealtimeBookingViewModel.Resource.LoadingResource<*> -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility =
                        View.VISIBLE
                    getViewModel().resetState()
                }
                is RealtimeBookingViewModel.Resource.SuccessResource<*> -> {
                    it.data?.let { advisors ->
                        advisorResults.clear()
                        advisorResults.addAll(
                            advisors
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
                is RealtimeBookingViewModel.Resource.EmptyResource<*> -> {
                    getViewModel().reloadBookingList()
                    refreshPricing()
                }
            }
        }
    }

    /**
     * Runs setupSchedulePickers after setupBookingPickers, so its datePick is the one kept. Each
     * time TimePickerHelper reports a pick, its two values go to updateServiceRange as hour and
     * minute.
     */
    private fun observeTimePickers() {
        setupSchedulePickers()
        TimePickerHelper.observeTimePicked(this) { sessionName, sessionId ->
            updateServiceRange(sessionName, sessionId)
        }
    }

    /**
     * Reacts to the plate check and to the vehicle dialog's outcome for whichever form is visible.
     */
    private fun observeVehicleState() {
        getViewModel().plateChecking.observe(this) {
            // A failed check opens the vehicle dialog with the vehicle chosen on the visible form;
            // when nothing is chosen, the prompt row at position 0 is passed.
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

        // When the dialog reports a denial, the visible form's vehicle spinner returns to the
        // prompt row.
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

    /**
     * Wires the service booking form's dealer, coupon and vehicle controls.
     */
    private fun setupClickListeners() {
        // select dealer, only after a service type is chosen
        findViewById<RelativeLayout>(R.id.selectDealerSB).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(view: View) {
                    if (findViewById<Spinner>(R.id.spinnerServiceTypeSB)
                            .selectedItemPosition > 0
                    ) {
                        // Unlike the real-time form, serviceId here is the type's id. Setting
                        // address to "SB" stops the vehicle list observer from preselecting.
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
                    // Filters coupons by date, the vehicle's types joined with ", ", dealerCode,
                    // service type id, sub service id, user id (0 when none is cached) and vehicle
                    // year.
                    listCouponIntent.putExtra("date", getSelectedDate())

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
                    findViewById<TextView>(R.id.tvCouponSB).text = ""
                    // Drops the coupon and everything tied to it: the vin, the vehicle id, the
                    // dates, the date range, the end date and the coupon id. A fresh picker
                    // replaces both datePickerDialog and datePick, so no days restricted by the
                    // old coupon remain in it.
                    vin = null
                    vehicleId = null
                    selectedDate = null
                    selectedDate3 = null
                    availableDates = null
                    couponEndDate = null
                    couponId = null
                    datePickerDialog =
                        DatePickerDialog.newInstance(this@RealTimeServiceBookingAddActivity)
                    datePick = datePickerDialog

                    findViewById<TextView>(R.id.tvCouponDetailSB).text = ""
                }
            })

        // The plate check is skipped when the picked position equals selectedPosition, the one
        // preselected for the launching vehicle; the prompt row shows the placeholder label.
        findViewById<Spinner>(R.id.spinnerSelectCarSB)
            .spinnerItemSelected { postition, name ->
                if (postition != 0) {
                    findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicleSB).visibility =
                        View.GONE
                    findViewById<Spinner>(R.id.spinnerSelectCarSB).visibility =
                        View.VISIBLE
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


    /**
     * Dealer screen results go to handleQrIntent. Coupon screen results set the coupon text on
     * both labels, its id (0 when missing), its start and end dates and the allowed days, and
     * replace datePickerDialog. Results other than RESULT_OK change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                handleQrIntent(data)
            }
        } else if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                datePickerDialog = DatePickerDialog.newInstance(this)

                findViewById<TextView>(R.id.tvCouponCamera).text = data?.getStringExtra("coupon")
                findViewById<TextView>(R.id.tv_coupon_qr).text = data?.getStringExtra("coupon")
                couponId = data?.getIntExtra("idCoupon", 0)
                selectedDate3 = data?.getStringExtra("startDate")
                couponEndDate = data?.getStringExtra("endDate")
                availableDates = data?.getStringArrayExtra("rangeDate")
                Logger.d("Range date ->>>>> ${availableDates?.joinToString()}")
            }
        }
    }
    /**
     * setContentView comes first because every later step finds its views. The adapters exist
     * before the observers are registered, and the click listeners before the loading dialog and
     * the location request. initRequiredFields then binds the service booking spinners and pickers
     * and reads the intent extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.realtime_activity_add_booking)
        initViews()
        setUpAdapter()
        onResumeRefresh()
        setupClickListeners()
        showLoadingDialog("loading")
        requestCurrentLocation()
        initRequiredFields()
        trackFormScreen()
    }
    /**
     * The vehicle observer mirrors the adapter in a list with the prompt row first, so
     * preselectVehicleFromIntent can use list indices as spinner positions.
     */
    fun observeViewModel(){
        viewModel.vehicleList.observe(this) { vehicleList ->
            adapterVehicle.clear()
            val mutableVehicleList = mutableListOf<VehicleModel.Data>()
            // The prompt row has vehicle_id 0, which the vehicle listener treats as no vehicle.
            val pilihanKendaraan = VehicleModel.Data(brand_name = "Pilih Kendaraan / Choose Vehicle", plate_number = "", created_at = null, updated_at = null, production_year = 1000, vehicle_id = 0)
            adapterVehicle.add(pilihanKendaraan)
            adapterVehicle.addAll(vehicleList)
            mutableVehicleList.clear()
            mutableVehicleList.add(pilihanKendaraan)
            mutableVehicleList.addAll(vehicleList)
            applyVehicleModels(mutableVehicleList)
        }
        val fuckme = viewModel.accessoriesResult
        // A successful accessory result replaces the contents of accessories in place, so the
        // selection listener and the dialog keep working on the same list object.
        fuckme.observe(this, Observer { result ->
            when(result) {
                is RealtimeBookingViewModel.Resource.ErrorResource<*> -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }

                is RealtimeBookingViewModel.Resource.LoadingResource<*> -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                }

                is RealtimeBookingViewModel.Resource.SuccessResource<*> -> {
                    result.data?.let {
                        getAccessoryList().clear()
                        getAccessoryList().addAll(it)
                    }
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }

                is RealtimeBookingViewModel.Resource.EmptyResource<*> -> {
                    refreshPricing()
                }

                else -> {

                }
            }
        })
        val fuckyou2 = viewModel.recommendationResult
        fuckyou2.observe(this, Observer { result ->
            when(result) {
                is RealtimeBookingViewModel.Resource.ErrorResource<*> -> {

                }

                is RealtimeBookingViewModel.Resource.LoadingResource<*> -> {

                }

                is RealtimeBookingViewModel.Resource.SuccessResource<*> -> {
                    result.data?.let {
                        getRecommendationList().clear()
                        val modulListService = mutableListOf<String>()
                        val modulListCdp = mutableListOf<String>()

                        // Descriptions are grouped by tipe: "Service MMS" entries feed the service
                        // text, "CDP" entries the CDP text, and any other tipe is skipped.
                        it.forEach {
                            if (it.tipe == "Service MMS") {
                                it.rekomendasi?.forEach { rekomendasi ->
                                    modulListService.add(rekomendasi.description)
                                }
                            }
                            if (it.tipe == "CDP") {
                                it.rekomendasi?.forEach { rekomendasi ->
                                    modulListCdp.add(rekomendasi.description)
                                }
                            }

                        }
                        if (modulListService.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_rekomendasi).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_rekomendasi).visibility = View.VISIBLE
                            // Each section shows only when it has entries; "Oil" and "Filter"
                            // become "- Oil, Filter".
                            var modulServiceString = modulListService.toString()
                            modulServiceString = modulServiceString.replace("[", "", false )
                            modulServiceString = modulServiceString.replace("]", "", false )
                            findViewById<TextView>(R.id.tv_recomendation_service).text = "- $modulServiceString"
                        }

                        if (modulListCdp.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_recomendation_cdp).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_recomendation_cdp).visibility = View.VISIBLE
                            var modulCdpString = modulListCdp.toString()
                            modulCdpString = modulCdpString.replace("[", "", false )
                            modulCdpString = modulCdpString.replace("]", "", false )
                            findViewById<TextView>(R.id.tv_recomendation_cdp).text = "- $modulCdpString"
                        }


                    }
                }

                is RealtimeBookingViewModel.Resource.EmptyResource<*> -> {
                    refreshPricing()
                }

                else -> {

                }
            }
        })
        observeAccessories()
        observeRecommendations()
        observeDealerAndBooking()
        observeAdvisors()
        observeSelectedAdvisor()
        observeDealerSuggestions()
        observeCostEstimation()
        observeBookingState()
        observeLoading()
    }
    /**
     * Runs the given step only when the GPS provider is on. Otherwise a dialog offers the location
     * settings (yes) or closes (no), the step is not run, and the user has to start it again.
     */
    fun checkGpsThen(pn: (() -> Unit)?) {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER ))
            buildAlertDialog {
                setMessage("GPS Anda belum terdeteksi, silahkan mencoba mematikan dan menyalakan lagi location services/GPS anda")
                setPositiveButton(android.R.string.yes) { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                setNegativeButton(android.R.string.no) { it.dismiss() }
            }.show()
        else
            pn?.invoke()

    }
    /**
     * Hands the dealer screen's result to DealerIntentCoroutine in a lifecycle coroutine.
     */
    fun handleQrIntent(data: Intent?) {
        launch { DealerIntentCoroutine(data, this@RealTimeServiceBookingAddActivity).react() }
    }
    /**
     * Applies the launching intent's extras: a "sales" JSON list goes to bookingSummary, "qrcode"
     * is kept, a "dealer" JSON fixes the dealer, and "dealerName" together with "dealerId" shows a
     * dealer name.
     */
    fun applyIntentExtras() {
        val salesString = intent.getStringExtra("sales")
        qrCode = intent.getStringExtra("qrcode")
        if (salesString!=null) {
            val gson = Gson()


            val json = salesString!!
            val type = object : TypeToken<List<Sales?>?>() {}.type
            val listSales = gson.fromJson<List<Sales>>(json, type)
            bookingSummary.setSales(listSales)

        }

        val dealerString = intent.getStringExtra("dealer")
        if (dealerString!=null) {
            val gson = Gson()

            val json = dealerString!!
            val type = object : TypeToken<DealerModel.Data?>() {}.type
            val dealerData = gson.fromJson<DealerModel.Data>(json, type)
            // A dealer from the intent is locked: dealerCode takes its id, the select button is
            // disabled, and tapping the dealer only shows a message.
            dealerCode = dealerData.dealer_id.toString()
            findViewById<TextView>(R.id.dealerSelectedSB).text = dealerData.nickname
            findViewById<RelativeLayout>(R.id.button_select_dealer).isEnabled = false
            findViewById<TextView>(R.id.dealerSelectedSB).setOnClickListener(object: ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    showMessage("Dealer tidak dapat dirubah")
                }
            })
        }
        //dealerId
        val dealerName = intent.getStringExtra("dealerName")
        if (dealerName!=null) {
            dealerIdValue = intent.getStringExtra("dealerId")?.toInt()
            findViewById<TextView>(R.id.dealerSelectedSB).text = dealerName
        }

    }
    /**
     * The progress dialog is created and hidden at once, then shows and hides with the loading
     * state of both view models; bookingSummary's errors are shown as they arrive.
     */
    fun showLoadingDialog(message : String) {
        val dialog: ProgressDialog = showProgressDialog(message) { setCancelable(false) }
        dialog.dismiss()

        viewModel.loadingStateData.observe(this) { isLoading -> if (isLoading == true) dialog.show() else dialog.dismiss() }
        bookingSummary.loadingStateData.observe(this) { isLoading -> if (isLoading == true) dialog.show() else dialog.dismiss() }
        bookingSummary.errorEventData.observe(this) { showError(it) }


    }
    /**
     * SbGotoSales opens a sales link built from qrCode and the state's sales and data_id, then
     * closes this screen. SuccessAdd logs the booking through submitBooking, and other states are
     * ignored.
     */
    fun observeQrState() {
        bookingSummary.navigation.observe(this) { state ->
            when (state) {
                is BookingSummary.UiState.SbGotoSales -> {
                    val nav = Uri.Builder().apply {
                        scheme("sellara")
                        authority("sales")
                        appendQueryParameter("qrCodeId", getVehicleName())
                        appendQueryParameter("listSales", state.sales)
                        appendQueryParameter("dataId", state.data_id)
                    }.build().toString()
                    Logger.log(nav)
                    openUrl(nav)
                    finish()
                }
                is BookingSummary.UiState.SuccessAdd -> submitBooking(state.data)
                else -> {}
            }
        }
    }
    /**
     * Applies a picked date. monthOfYear counts from 0, hence the + 1, and the date is shown as
     * dd-MM-yyyy and kept as yyyy-MM-dd. With service_selected=1 in the link, a day found in the
     * dealer's service_disable_day list (compared case-insensitively after normalizeDate) is
     * refused with a dialog, and nothing changes.
     */
    @OptIn(ExperimentalStdlibApi::class)

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val decimalFormatter = DecimalFormat("00")
        val dateFormatted = "${decimalFormatter.format(dayOfMonth)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(year)}"

        val date1 = StringUtils.normalizeDate("${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}")

        val data = selectedDealer?.service_disable_day

        var disableDate = selectedDealer?.service_disable_day?.find { it.lowercase(Locale.getDefault()) == date1.lowercase() }
        Logger.log("cek data date = " + disableDate)
        Logger.log("cek data date = " + date1)
        Logger.log("cek data date = " + data)

        // check if exist param service disable day
        val param = intent.data?.getQueryParameter("service_selected")?.toInt() ?: 0
        if (param == 1 && disableDate != null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)

            builder.setTitle("Miisubishi Motors")
            builder.setMessage("Mohon maaf, tanggal tidak bisa dipilih")

            // Set a positive button and its click listener on alert dialog
            builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                // Do something when user press the positive button
                dismissDialog(dialog, which)
            }
            // Finally, make the alert dialog using builder
            val dialog: AlertDialog = builder.create()

            // Display the alert dialog on app interface
            dialog.show()
        } else {
            // categoryId 0, its starting value, takes the else branch, which also fills the
            // real-time date and clears the chosen slot. null or any other value updates only the
            // pickup and service booking dates.
            if (categoryId == null || categoryId != 0) {
                findViewById<TextView>(R.id.selectDateAmbil).text = dateFormatted
                findViewById<TextView>(R.id.selectDateSB).text = dateFormatted
                bookingDate = dateFormatted
                selectedDateText = "${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}"
                findViewById<TextView>(R.id.selectDateAmbil).setTint(R.color.highlight)
                findViewById<TextView>(R.id.selectDateSB).setTint(R.color.highlight)
            } else {
                bookingDate = dateFormatted
                findViewById<TextView>(R.id.selectDate).text = dateFormatted
                selectedDate = "${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}"
                findViewById<TextView>(R.id.selectDate).setTint(R.color.highlight)
                findViewById<TextView>(R.id.selectDateAmbil).text = dateFormatted
                findViewById<TextView>(R.id.selectDateSB).text = dateFormatted
                selectedDateText = "${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}"
                findViewById<TextView>(R.id.selectDateAmbil).setTint(R.color.highlight)
                findViewById<TextView>(R.id.selectDateSB).setTint(R.color.highlight)
                resetBookingFields()
            }
        }

    }


    // ---- The screen's state and steps under the names its code and pieces use ----
    internal val summary get() = summaryVM
    /**
     * bookingSummary is summaryVM under the name that the observers and applyIntentExtras use.
     */
    private val bookingSummary get() = summaryVM
    private val repairRecommendations get() = repairModuleList
    internal val accessoryList get() = accessories
    /**
     * priceList is costDurationList: the chosen repairs' hours.
     */
    private val priceList get() = costDurationList
    private val adapterServiceTypePerbaikan get() = repairModuleAdapter
    /** The chosen accessories' ids, comma-separated. */
    private var selectedPlate: String? = null
    /** Position of the vehicle picked by the launching link in the vehicle list, -1 if none. */
    private var selectedPosition = -1
    /**
     * Start of the chosen dealer slot, shown in the estimated window and sent as the booking time.
     */
    private var selectedHour: String? = null
    /** The id of the booking made for the chosen dealer slot. */
    private var note: String? = null
    /**
     * Cleared together with a coupon.
     */
    private var vin: String? = null
    private var latitude: String? = null
    /**
     * startHour is the hour after the last picked time; openHour and selectedIndex keep the
     * service time's hour and minute.
     */
    private var startHour = 0
    private var openHour = 0
    private var selectedIndex = 0
    /**
     * Stays false until a repair update is first observed; while it is false, updateTotalDuration
     * computes nothing.
     */
    private var isServiceTypeCategorySelected = false
    /**
     * Suggested dealers with their slots, filled by the suggestion result and shown in the
     * recommendation dialog.
     */
    private val dealerSuggestionList = mutableListOf<DealerSuggestionResultModel.Data>()
    /** The coupon's first and last day: the booking dates allowed. */
    private val minServiceDate get() = selectedDate3
    private val maxServiceDate get() = couponEndDate
    /**
     * Both read the coupon id; the booking posts send 0 as null.
     */
    private val selectedYear get() = couponId
    private val serviceTypeCarYear get() = couponId
    /** The pickup date (yyyy-MM-dd) of a dropped-off vehicle. */
    private val selectedModel get() = selectedDateText
    private val locationItem get() = selectedDateText
    /**
     * The service preference label; its drop off value becomes "tinggal".
     */
    private val model get() = complaint
    private val selectedService get() = selectedbookingServiceId
    private val returnTime get() = selectedEndHour
    private val pickUpAddressId get() = selectedLocation
    /**
     * Sent as "booking_id" to the estimate screen; it stays null until a slot booking succeeds.
     */
    private val serviceTypeCarId get() = note
    /**
     * The chosen slot's dealer name, sent as "dealerName".
     */
    private val officialName get() = contactEmail
    internal val selectedAddress get() = address
    internal val pickup_address get() = selectedDealer?.address
    internal val complain get() = complaint
    /** The booking being changed (0: a new booking). */
    internal var selectedDateOdo: Int? = 0
    internal val selectedCreateDate get() = selectedDate
    internal val selectedCarModel get() = selectedDateText
    /** The dealer chosen before, when suggestions are asked again. */
    internal var selectedIsDealer: String? = null
    internal val selectedServiceType get() = selectedLocation

    /**
     * getViewModel would clash on the JVM with the getter of viewModel, so JvmName gives it
     * another JVM name.
     */
    @JvmName("bookingViewModel")
    fun getViewModel() = viewModel

    /**
     * Coroutines started here belong to lifecycleScope and are cancelled when the activity is
     * destroyed.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)

    fun initViews() = setupViews()

    /** Module 0 is the real-time form, module 1 the service booking form. */
    internal fun selectModule(module: Int) = setUpFormService(module)

    /**
     * Fetches the vehicles again through summaryVM.
     */
    internal fun reloadVehicles() {
        launch { summaryVM.getVehicle() }
    }

    private fun setupSpinnersAndObservers() = spinnerSetupSB()

    private fun setupListeners() = observeTimePickers()

    private fun observeBookingState() = observeVehicleState()

    /**
     * Mirrors the real-time view model's loading flag on pb_loading; null counts as not loading.
     */
    private fun observeLoading() {
        viewModel.loadingStateData.observe(this) { setLoadingState(it == true) }
    }

    private fun setLoadingState(loading: Boolean) {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun setDefaultText() = setLoadingState(false)

    private fun showErrorSnackBar(message: String?) = showMessage(message)

    private fun refreshServiceTypes() = serviceModuleAdapter.notifyDataSetChanged()

    private fun refreshDealers() = reloadDealers()

    private fun refreshRecommendations() = ck_reloadRecommendedSlots()

    /** Vehicles are asked for again; the chosen one stays chosen. */
    private fun refreshVehicles() = viewModel.getVehicle()

    /** The service duration total follows the chosen repairs. */
    private fun refreshPricing() = updateTotalDuration(isServiceTypeCategorySelected)

    /**
     * The real-time submit button looks active only once both a time and a date are chosen.
     */
    private fun validateForm() {
        findViewById<View>(R.id.btnSubmit).isActivated = selectedTime.isNotEmpty() && bookingDate.isNotEmpty()
    }

    /**
     * Active when any item is selected or the supplied date is non-empty; both selection listeners
     * pass the coupon start date.
     */
    private fun updateSubmitButtonState2(items: List<CarAccessoriesResultModel.Data>, date: () -> String?) {
        findViewById<View>(R.id.btnSubmit).isActivated = items.any { it.isSelected } || !date().isNullOrEmpty()
    }

    private fun updateSubmitButtonState(items: List<RTBServiceTypeResultModel.PerbaikanModule>, date: () -> String?) {
        findViewById<View>(R.id.btnSubmit).isActivated = items.any { it.isSelected } || !date().isNullOrEmpty()
    }

    private fun setSelectedLocation(location: String?) {
        selectedLocation = location
    }

    fun setSelectedDealer(dealer: DealerModel.Data?) {
        selectedDealer = dealer
    }

    fun getSelectedDealer() = selectedDealer

    /**
     * A null code is kept as an empty dealer code.
     */
    fun setDealerCode(code: String?) {
        dealerCode = code ?: ""
    }

    /**
     * These two only log fixed choice lists.
     */
    private suspend fun autoCompleteTvTransmission() = Logger2.log("transmission list: Manual, Automatic")

    private suspend fun autoCompleteTvCondition() = Logger2.log("condition list: Baik, Rusak")

    private fun showServiceTimePicker() = showStartTimePicker()

    /** The service time picked: the service time fields and a pickup time an hour later. */
    private fun updateServiceRange(hour: Int, minute: Int) = showSelectedTime(hour, minute)

    /** The pickup time picked. */
    private fun updateRepairRange(hour: Int, minute: Int) = showPickupTime(hour, minute)

    /**
     * applyVehicleList receives the service booking list without a prompt row; applyVehicleModels
     * receives the real-time list with one.
     */
    private fun applyVehicleList(list: List<VehicleModel.Data>) = preselectVehicleFromExtras(list)

    private fun applyVehicleModels(list: List<VehicleModel.Data>) = preselectVehicleFromIntent(list)

    private fun getAccessoryList() = accessories

    private fun getRecommendationList() = recommendations

    /**
     * Both forms open the dealer and coupon screens with these same codes, so onActivityResult
     * handles both forms' results alike.
     */
    private fun getDealerRequestCode() = galleryRequestCode

    private fun getCouponRequestCode() = cameraRequestCode

    private fun getSelectedDate() = selectedDate

    private fun getDealerCode() = dealerCode

    private fun getSelectedPosition() = selectedPosition

    private fun getVehicleName() = qrCode

    private fun submitBooking(post: ServiceBookingPost) = submitServiceBooking(post)

    /** The SB form's service types (the service booking ones) as the real-time view model's. */
    private fun RealtimeBookingViewModel.serviceTypeListLiveData() = summaryVM.serviceTypes

    /**
     * The real-time submit requires this dealer code to be non-empty.
     */
    fun getServiceNote(activity: RealTimeServiceBookingAddActivity) = activity.dealerCode

    /** The chosen dealer: the suggested slot's dealer, else the one picked in the dealer screen. */
    fun getSelectedServiceId(activity: RealTimeServiceBookingAddActivity) = activity.selectedbookingServiceId ?: activity.dealerId

    fun getVehicleName(activity: RealTimeServiceBookingAddActivity) = activity.qrCode

    fun setVin(activity: RealTimeServiceBookingAddActivity, value: String?) {
        activity.vin = value
    }

    fun setStringItems(activity: RealTimeServiceBookingAddActivity, items: List<String>?) {
        activity.textList = items
    }

    /**
     * Keeps the name and also shows it on the real-time dealer field; null clears both.
     */
    fun setDealerName(activity: RealTimeServiceBookingAddActivity, name: String?) {
        activity.dealerName = name
        activity.findViewById<TextView>(R.id.dealerSelected).text = name
    }

    /** Runs the step once the GPS is on. */
    fun deliverResult(activity: RealTimeServiceBookingAddActivity, step: () -> Unit) = activity.checkGpsThen(step)

    /**
     * Handler for the login confirm button: opens login for the given activity.
     */
    class LoginDialogConfirmListener(private val activity: RealTimeServiceBookingAddActivity) : Function1<DialogInterface, Unit>  {
        override fun invoke(it: DialogInterface) {
            NavigationUtils.navigate(activity, "sellara://login")
        }
    }

    /**
     * Dismiss handler with no state, so one object serves every dialog.
     */
    object LoginDialogDismissListener : Function1<DialogInterface, Unit> {
        override fun invoke(it: DialogInterface) {
            it.dismiss()
        }
    }

    /**
     * Adds the current page name to the values that trackScreen logs.
     */
    object CurrentPageLogListener : kotlin.jvm.functions.Function1<MutableList<Pair<String, Any>>, kotlin.Unit> {
        override fun invoke(logEvents: MutableList<Pair<String, Any>>) {
            logEvents += "current_page" to ("Real Time Service Booking Add")
        }
    }

    /**
     * Keeps the generic DealerModel.Data type for Gson at run time, captured through a TypeToken
     * subclass.
     */
    class DealerDataTypeToken : TypeToken<DealerModel.Data>() {}

    /**
     * Opens the system location settings from a dialog button.
     */
    class LocationSettingsListener(private val activity: RealTimeServiceBookingAddActivity) : Function1<DialogInterface, Unit>  {
        override fun invoke(it: DialogInterface) {
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    object LocationDialogDismissListener : Function1<DialogInterface, Unit> {
        override fun invoke(it: DialogInterface) {
            it.dismiss()
        }
    }
}
