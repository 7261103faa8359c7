package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCostEstimationPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceAdvisorPostModule
import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import kotlinx.coroutines.launch
import unnamed.AccessoriesDialog
import unnamed.AccessoryAdapter2
import unnamed.CachePrefs
import unnamed.ActivityNavigator
import unnamed.ClickThrottleListener
import unnamed.Logger
import unnamed.RealtimeBookingViewModel
import unnamed.RecomendasiDialog
import unnamed.ServiceTypeAdapter2
import unnamed.BaseBindingActivity
import unnamed.highlightTextHintLinks

/**
 * Booking form activity with two submit flows: a cost estimation request (btnSubmit) and a service
 * booking post (btnSubmitSB). It also handles dealer, coupon, accessory and repair item selection.
 * It is the date set listener for the pickers it creates.
 */
@Instrumented
open class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(),
    DatePickerDialog.OnDateSetListener {

    override val viewModel: RealtimeBookingViewModel by viewModels()

    private lateinit var rvASelectedAdapter: AccessoryAdapter2

    private lateinit var recomendationSelectedAdapter: ServiceTypeAdapter2

    private var selectedDate3: String? = null

    private var selectedDate2: String? = null

    private var selectedDate1: String? = null

    private var accessories: MutableList<CarAccessoriesResultModel.Data>? = null

    private var locationList: MutableList<String>? = null

    private var recommendations: MutableList<RTBServiceRecommendationResult.ListRekomendasiModule>? = null

    private var serviceModules: MutableList<RTBServiceTypeResultModel.ServiceModule>? = null

    private var bookingSubsAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel.SubsModel>? =
        null

    private var adapterServiceTypeSB: ArrayAdapter<ServiceBookingServiceModel.Data>? = null
    private var couponId: Int? = null
    private var dealerSuggestions: List<DealerSuggestionResultModel.Data>?
            = null
    private var categoryId: Int? = 2
    private var selectedCarId: Int? = null
    private var complaint: String? = null
    private var odometer: Int? = null
    private var contactName: String? = null
    private var contactPhone: String? = null
    private var contactEmail: String? = null
    private var bookingId: String? = null
    private var minDayOffset: Int =0

    // Fills the note fields from the launching link and wires up the form's click handlers.
    fun setupViews() {

        val intent = intent
        // The note comes from the "note" query parameter of the launching link. When it is absent,
        // both fields get null, which a TextView shows as empty text.
        val note = intent?.data?.getQueryParameter("note")

        // Both note fields get the same value, one per form.
        findViewById<EditText>(R.id.etabSResidence).setText(note)
        findViewById<EditText>(R.id.etABResidence).setText(note)

        // Marks the "*" in these field hints, which flags them as required.
        highlightTextHintLinks(findViewById<TextView>(R.id.selectDate), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.selectTime), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.selectDateAmbil), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.selectTimeAmbil), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.dealerSelected), arrayOf("*"))
        highlightTextHintLinks(findViewById<TextView>(R.id.tv_service_advisor_selected), arrayOf("*"))

        // A tap on the toolbar acts like the back button.
        findViewById<Toolbar>(R.id.toolbar_realtime).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<RelativeLayout>(R.id.selectDealerSuggestion).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                var item = findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin)
                // Position 0 counts as "no service type chosen", so only a real choice opens the
                // dealer picker. The serviceId extra carries the spinner position as a string, not
                // an item id.
                if(item.selectedItemPosition > 0){
                    // Called before getAddress is read for the fromType extra below, so the order
                    // of these calls matters.
                    setAddress(this@RealTimeServiceBookingAddActivity, "RSB")
                    val i = ActivityNavigator.createIntent(
                        this@RealTimeServiceBookingAddActivity, DealerActivity::class.java, arrayOf())
                    i.putExtra("result", true)
                    i.putExtra("from", "service_booking")
                    i.putExtra("fromType", getAddress(this@RealTimeServiceBookingAddActivity))
                    i.putExtra("serviceId", item.selectedItemPosition.toString())
                    // The dealer choice comes back through onActivityResult under this request
                    // code. The coupon choice below uses getCameraRequestCode, so the two results
                    // can be told apart.
                    startActivityForResult(i, getGalleryRequestCode(this@RealTimeServiceBookingAddActivity))
                }else{
                    showMessage("Mohon pilih jenis service terlebih dahulu")

                }

            }
        })

        findViewById<RelativeLayout>(R.id.btnSubmit).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                var carTypePosition = findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition
                var serviceTypePosition = findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin).selectedItemPosition
                var selectedDate = findViewById<TextView>(R.id.selectDate).text
                var selectedTime = findViewById<TextView>(R.id.selectTime).text
                var selectDelear = findViewById<TextView>(R.id.dealerSelected)
                var itemS: RTBServiceTypeResultModel.ServiceList? =null
                var idTypeService =0
                // Spinner reports -1 when nothing is selected. The checks run in order, so only
                // the first missing field is reported.
                if (carTypePosition == -1) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Car type", Toast.LENGTH_SHORT).show()
                } else if (serviceTypePosition == -1) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Service type", Toast.LENGTH_SHORT).show()
                } else if (selectedDate.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Date", Toast.LENGTH_SHORT).show()
                } else if (selectedTime.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Time", Toast.LENGTH_SHORT).show()
                } else if ("${getStringAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.rtb_sb_serviceChoose_selectType).selectedItemPosition)}" == "Preferensi Service / Service Preferensi*") {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Choose Option", Toast.LENGTH_SHORT).show()
                } else if (selectDelear.text.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Dealer Schedule", Toast.LENGTH_SHORT).show()
                } else if (getServiceNote(this@RealTimeServiceBookingAddActivity).isNullOrEmpty()) {
                    // A missing service note blocks submission even after a dealer name is shown.
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Delear Id", Toast.LENGTH_SHORT).show()
                } else {
                    Logger.log("cek select jarak = %s", serviceTypePosition)
                    // Service type position 2 needs at least one repair item selected; other types
                    // may submit with no location.
                    if(getSelectedLocation(this@RealTimeServiceBookingAddActivity).isNullOrEmpty() && serviceTypePosition == 2){
                        showMessage("Silahkan Pilih Minimal 1 Data Perbaikan")
                    }else{
                        // The cleaned dealer name list is computed but not used further.
                        val dealerNames = getDealerNameList(this@RealTimeServiceBookingAddActivity).toString().replace("[", "").replace("]", "")
                        if(!getServiceListAdapter(this@RealTimeServiceBookingAddActivity).isEmpty){
                            if(findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition >=0){
                                itemS = getServiceListAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition)
                                idTypeService = itemS?.id ?: 0
                            }
                        }
                        // Dealer and service ids that are null are sent as 0.
                        val data = RtbCostEstimationPostModule(
                                getSelectedDealerId(this@RealTimeServiceBookingAddActivity) ?: 0, getSelectedServiceId(this@RealTimeServiceBookingAddActivity) ?: 0, getSelectedLocation(this@RealTimeServiceBookingAddActivity),
                            idTypeService.takeIf { it != 0 }
                        )
                        viewModel.getCostEstimation(data)
                    }
                }
            }
        })

        findViewById<RelativeLayout>(R.id.btnSubmitSB).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                var serviceTypePosition = findViewById<Spinner>(R.id.sb_select_service_type_spin).selectedItemPosition
                var selectedDate = findViewById<TextView>(R.id.tvRtbsbSelectDate).text
                var selectedTime = findViewById<TextView>(R.id.tvRtbsbSelectTime).text
                var selectedAddress = findViewById<TextView>(R.id.tvRtbsbSelectDealerDaftar).text
                var carTypePosition = findViewById<Spinner>(R.id.rtb_sb_select_car_type_spin).selectedItemPosition
                var complaints = findViewById<EditText>(R.id.etABResidence).text.toString()

                // This form treats position 0 as unselected. A position of -1 passes this check
                // and is mapped to id 0 further down.
                if (serviceTypePosition == 0) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Service Type", Toast.LENGTH_SHORT).show()

                } else if (selectedDate.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, R.string.select_date, Toast.LENGTH_SHORT).show()
                }  else if (selectedTime.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, R.string.select_time, Toast.LENGTH_SHORT).show()
                } else if (selectedAddress.toString().isEmpty()) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, R.string.select_dealer, Toast.LENGTH_SHORT).show()
                } else if (carTypePosition == -1) {
                    Toast.makeText(this@RealTimeServiceBookingAddActivity, "Select Car type", Toast.LENGTH_SHORT).show()
                } else {
                    // The vehicle id is read from the car type spinner of the booking form, not
                    // from the cost estimation spinner.
                    var id = getVehicleAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.rtb_sb_select_car_type_spin).selectedItemPosition)?.vehicle_id?.toString()
                    // This covers the -1 position that the check above lets through, sending id 0
                    // for it.
                    var id_type = if (findViewById<Spinner>(R.id.sb_select_service_type_spin).selectedItemPosition == -1) {
                        0
                    } else {
                        getServiceAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.sb_select_service_type_spin).selectedItemPosition)?.id ?: 0
                    }
                    var id_Subscription: Int? = null
                    // With an empty subscription adapter, or nothing selected in it, the booking
                    // is posted with a null subscription.
                    if(getSubsAdapter(this@RealTimeServiceBookingAddActivity).count >0){
                        id_Subscription = if (findViewById<Spinner>(R.id.sp_rtb_subscription).selectedItemPosition == -1) {
                            null
                        } else {
                            getSubsAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.sp_rtb_subscription).selectedItemPosition)?.id
                        }
                    }
                    // A missing vehicle id or dealer code is sent as an empty string, not null.
                    val modelData = ServiceBookingPost(
                        id ?: "",
                        getDealerCode(this@RealTimeServiceBookingAddActivity) ?: "",
                        id_type,
                        id_Subscription,
                        selectedDate.toString(),
                        selectedTime.toString(),
                        complaints,
                        getVehicleName(this@RealTimeServiceBookingAddActivity),
                        null, null,
                        findViewById<TextView>(R.id.couponSelected).text.toString()
                    )

                    // The booking post runs in a coroutine launched from the activity, not on the
                    // click itself.
                    this@RealTimeServiceBookingAddActivity.launch {
                        viewModel.postServiceBooking(modelData)
                    }
                }

            }
        })

        findViewById<RelativeLayout>(R.id.ll_accessories).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                // bundleOf throws IllegalArgumentException for value types a Bundle cannot hold,
                // so the accessory list must be a type a Bundle accepts.
                val fragment = AccessoriesDialog.newInstance(
                    bundleOf("ListAccessoriesDialog" to getAccessoryList(this@RealTimeServiceBookingAddActivity))
                )

                fragment.show(supportFragmentManager, "Accessories")
            }
        })

        findViewById<RelativeLayout>(R.id.rl_list_perbaikan).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                val fragment = RecomendasiDialog.newInstance(
                    bundleOf("ListRecomendasiDialog" to getRepairModuleList(this@RealTimeServiceBookingAddActivity))
                )

                fragment.show(supportFragmentManager, "Accessories")
            }
        })

        findViewById<TextView>(R.id.dealerSelected).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                // serviceId is 0 when the service list is empty or nothing is selected. It is null
                // when the adapter returns no item or the item has no id.
                val serviceId =
                    if (getServiceListAdapter(this@RealTimeServiceBookingAddActivity).isEmpty) 0 else {
                        if (findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition >= 0) {
                            getServiceListAdapter(this@RealTimeServiceBookingAddActivity).getItem(
                                findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition
                            )?.id
                        } else 0
                    }
                // A dealer id of 0 means no dealer is chosen, so the click does nothing and the
                // serviceId computed above is dropped.
                if (getSelectedDealerId(this@RealTimeServiceBookingAddActivity) == 0) return
                deliverResult(this@RealTimeServiceBookingAddActivity, DealerSuggestionRunnable(this@RealTimeServiceBookingAddActivity, serviceId))
            }
        })

        findViewById<TextView>(R.id.tv_service_advisor_selected).setOnClickListener(object :ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                viewModel.getServiceAdvisor(RtbServiceAdvisorPostModule(getSelectedServiceId(this@RealTimeServiceBookingAddActivity) ?: 0))
            }
        })

        // Clearing the coupon also clears the VIN, vehicle id, selected date and string items. It
        // also swaps in a fresh date picker and blanks the date text, so the user has to pick a
        // date again.
        findViewById<ImageView>(R.id.btnCouponClear).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                findViewById<TextView>(R.id.couponSelected).text = ""

                setVin(this@RealTimeServiceBookingAddActivity, null)
                setVehicleId(this@RealTimeServiceBookingAddActivity, null)
                setSelectedDate(this@RealTimeServiceBookingAddActivity, null)
                setStringItems(this@RealTimeServiceBookingAddActivity, null)

                // Passing the activity registers it as the OnDateSetListener of the new picker.
                val dp = DatePickerDialog.newInstance(this@RealTimeServiceBookingAddActivity)
                setDatePickerDialog(this@RealTimeServiceBookingAddActivity, dp)

                findViewById<TextView>(R.id.selectDate).text = ""
            }
        })

        findViewById<RelativeLayout>(R.id.selectCoupon).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                val filterIntent = ActivityNavigator.createIntent(this@RealTimeServiceBookingAddActivity, AvailableCouponsActivity::class.java, arrayOf()).apply {
                    putExtra("date", getSelectedDate(this@RealTimeServiceBookingAddActivity))
                    var extraType: String? = null
                    if(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition != -1){
                        // extraType is sent only when the vehicle adapter has items and a car type
                        // is selected. It holds the item's types joined by ", ".
                        if(getVehicleAdapter(this@RealTimeServiceBookingAddActivity).count >0){
                            val itemC = getVehicleAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition)
                            extraType = itemC?.types?.joinToString()
                            putExtra("extraType", extraType)
                        }
                    }

                    // The "dealer_id" extra takes its value from getSelectedServiceId, and 0 when
                    // that is null.
                    putExtra("dealer_id", getSelectedServiceId(this@RealTimeServiceBookingAddActivity)?: 0)
                    if(findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin).selectedItemPosition != -1){
                        if(getServiceModuleAdapter(this@RealTimeServiceBookingAddActivity).count >0){
                            val itemC = getServiceModuleAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin).selectedItemPosition)
                            // The service category is sent under "service_id" only when a service
                            // type is selected and the module adapter is not empty.
                            putExtra("service_id", itemC?.category)
                        }
                    }
                    if(getRtbSubsAdapter(this@RealTimeServiceBookingAddActivity).count >0){
                        // Only positions above 0 yield a subscription id; position 0 or no
                        // selection sends 0. The position comes from the cost estimation service
                        // spinner but indexes the RTB subscription adapter.
                        val sub = if (findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition > 0) {
                            val itemC = getRtbSubsAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).selectedItemPosition)
                            itemC?.id
                        } else 0
                        putExtra("service_sub_id", sub)
                    }
                    // The user id is sent as an Int.
                    putExtra("user_id", CachePrefs.getUserId().toInt())
                    if(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition != -1){
                        val itemC = getVehicleAdapter(this@RealTimeServiceBookingAddActivity).getItem(findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin).selectedItemPosition)
                        // vehicle_year is left null when there is no item at the selected position
                        // or the item has no year.
                        putExtra("vehicle_year", itemC?.vehicle_year?.toInt())
                    }

                }
                startActivityForResult(filterIntent, getCameraRequestCode(this@RealTimeServiceBookingAddActivity))
            }
        })

        findViewById<ImageButton>(R.id.imb_clear).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                setDealerName(this@RealTimeServiceBookingAddActivity, null)
                findViewById<TextView>(R.id.tv_rtb_rsb_selected_date).text = null
                // After the dealer name and date are cleared, the clear button hides itself until
                // something shows it again.
                findViewById<ImageButton>(R.id.imb_clear).visibility = View.GONE
            }
        })


    }

}
