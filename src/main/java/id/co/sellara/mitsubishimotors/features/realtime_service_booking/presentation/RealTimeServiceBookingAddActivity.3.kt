package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import java.text.DecimalFormat
import kotlinx.coroutines.launch
import unnamed.AccessoryAdapter2
import unnamed.BaseBindingActivity
import unnamed.ColorIds
import unnamed.NavigationUtils
import unnamed.RealtimeBookingViewModel
import unnamed.ServiceTypeAdapter2
import unnamed.ViewColors
import unnamed.highlightTextHintLinks

@Instrumented
class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>() , DatePickerDialog.OnDateSetListener {
    private lateinit var adapterVehicle: ArrayAdapter<VehicleModel.Data>
    private lateinit var adapterServiceTypeSB: ArrayAdapter<ServiceBookingServiceModel.Data>
    private lateinit var adapterSubServiceTypeSB : ArrayAdapter<ServiceBookingServiceModel.SubsModel>
    private lateinit var adapterServiceTypeCategory: ArrayAdapter<RTBServiceTypeResultModel.ServiceModule>
    private lateinit var rvASelectedAdapter: AccessoryAdapter2
    private lateinit var recomendationSelectedAdapter: ServiceTypeAdapter2
    private var bookingNote: String? = null
    private var selectedDate3 : String? = null
    override val viewModel: RealtimeBookingViewModel by lazyVM()

    private var categoryId: Int? = null

    private var accessories: MutableList<CarAccessoriesResultModel.Data> = mutableListOf()
    private var dealerNameList: MutableList<String> = mutableListOf()
    private var selectedDealerId: Int? = null

    private var selectedTime: String? = null

    private var minDayOffset: Int = 0


    fun setupAccessorySelection() {
        // Every accessory with the toggled id is updated, so duplicate ids stay in the same state.
        rvASelectedAdapter.setSelectionListener { itemId, checked ->
            accessories.forEachIndexed { index, item ->
                if (item.id == itemId) {
                    accessories[index].selected = checked  // Use index here
                }
            }
            // Trigger validation/button update
            launch {
                // The date is passed as a lambda, so its current value is read when the check
                // runs, not when the listener fires.
                updateSubmitButtonState2(accessories) { selectedDate3 }
            }
        }
    }

    fun setupRecommendationSelection() {
        recomendationSelectedAdapter.setListener { itemId, checked ->
            repairRecommendations.forEachIndexed { index, item ->
                if (item.id == itemId) {
                    repairRecommendations[index].selected = checked
                }
            }

            launch {
                updateSubmitButtonState(repairRecommendations) { selectedDate3 }
            }
        }
    }


    fun submitServiceBooking(post: ServiceBookingPost) {
        logEvent(
            "t107029_mymitsubishiapp_servicebooking",
            { TdLogEventBuilder(post) }
        )
    }


    fun loadServiceModules() {
        // clear component first
        accessories.clear()
        accessories.clear()
        findViewById<LinearLayout>(R.id.ll_add_on_service).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_jam_service).visibility = View.GONE

        resetFormFields()
        resetAccessoryFields()

        // A null dealer id also passes this check. Only the 0 set by resetServiceTypeAdapters
        // skips loading.
        if (selectedDealerId != 0) {

            // THIS IS FOR LOADING ACCESSORY AND SERVICE TYPE DATA
            val body = adapterVehicle.getItem(findViewById<Spinner>(R.id.vehicleSpinner).selectedItemPosition)?.vehicle_id?.toInt()?.let {
                RtbServiceTypePostModule(
                    it,
                    "")
            }
            // body is null when no vehicle is selected or it has no vehicle_id, and then none of
            // the three requests is sent.
            if (body != null) {
                viewModel.getAccessories(body)
                viewModel.getRecommendationService(body)
                viewModel.postServiceType(body)
            }
        }

    }

    fun resetServiceTypeAdapters() {
        // Setting 0 here makes loadServiceModules skip its requests until another dealer id is
        // stored.
        selectedDealerId = 0
        adapterServiceTypeCategory.clear()
        dealerNameList.clear()
        recomendationSelectedAdapter.submitList(emptyList())
        rvASelectedAdapter.submitList(emptyList())
        adapterServiceTypeSB.clear()
        adapterSubServiceTypeSB.clear()
        // Re-adds the placeholder as the only entry, so position 0 of the category spinner is
        // always this label after a reset.
        adapterServiceTypeCategory.add(RTBServiceTypeResultModel.ServiceModule("Jarak Service / Service Distance*"))


    }

    override fun redirectToLogin (){
        NavigationUtils.openDeepLink(this,"exampleapp://login",true)
        // Finishing here keeps Back from returning to this screen after the login deep link opens.
        finish()
    }


    fun showSelectedTime(hour: Int, minute: Int) {
        val formatter = DecimalFormat("00")
        val formattedTime = "${formatter.format(hour)}:${formatter.format(minute)}"

        // Set booking (pickup) time = +1 hour
        minDayOffset = hour + 1
        // With hour 9 and minute 5 the booking time is "09:05" and this pickup time "10:05".
        // DecimalFormat never wraps, so hour 23 yields "24:05".
        val bookingHour = minDayOffset
        val bookingTime = "${formatter.format(bookingHour)}:${formatter.format(minute)}"

        // 1. Waktu Pengiriman
        findViewById<TextView>(R.id.selectTime).apply {
            text = formattedTime
            selectedTime = formattedTime
            ViewColors.setTextColorRes(this, ColorIds.selectedText)
        }

        // 2. Waktu Pick-up dan Serah Kembali Kendaraan
        findViewById<TextView>(R.id.selectTimeAmbil).apply {
            text = bookingTime
            ViewColors.setTextColorRes(this, ColorIds.selectedText)
        }

        // 3. Waktu untuk Servis Berkala
        findViewById<TextView>(R.id.selectTimeSB).apply {
            text = formattedTime
            ViewColors.setTextColorRes(this, ColorIds.selectedText)
        }
    }



    fun showPickupTime(hour: Int, minute: Int) {
        val formatter = DecimalFormat("00")
        val formattedTime = "${formatter.format(hour)}:${formatter.format(minute)}"

        // Remember the hour after the picked one
         minDayOffset = hour+1

        // Set booking time display only
        findViewById<TextView>(R.id.selectTimeAmbil).apply {
            text = formattedTime
            ViewColors.setTextColorRes(this, ColorIds.selectedText)
        }

    }

    fun initRequiredFields(){
        // Initialize adapters and setup UI
        initAdapters()
        setupSpinnersAndObservers()
        setupBookingPickers()
        applyIntentExtras()
        setupListeners()

        observeQrState()

        highlightTextHintLinks(findViewById<TextView>(R.id.dealerSelectedSB),"*")
        highlightTextHintLinks(findViewById<TextView>(R.id.selectDateSB),"*")
        highlightTextHintLinks(findViewById<TextView>(R.id.selectTimeSB),"*")

    }

    fun preselectVehicleFromIntent(vehicles: List<VehicleModel.Data>?) {
        // 1) read extras
        val vehicleIdFromIntent = intent.getStringExtra("vehicleId")?.toInt()
        // When the extra is absent this defaults to 0, so a vehicle whose vehicle_id is 0 would be
        // selected.
        val vehicleIdFromIntent2 = intent.getIntExtra("vehicle_id", 0)

        // 2) find and auto-select via vehicle_id first
        vehicles?.let { list ->
            var selected = list.find{
                it.vehicle_id == vehicleIdFromIntent2
            }
            selected?.let {
                val pos = list.indexOf(it)
                if(pos>= 0) {
                    setPlateNumber(it.plate_number)
                    findViewById<Spinner>(R.id.vehicleSpinner).setSelection(pos)
                }
            }
            // then select via the "vehicleId" extra
            if (vehicleIdFromIntent != null) {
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
        // Unlike preselectVehicleFromIntent, this reads only the string extra and drives
        // vehicleSpinnerSB.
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
}
