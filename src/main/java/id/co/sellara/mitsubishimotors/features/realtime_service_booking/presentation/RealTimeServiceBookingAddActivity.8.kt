package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import unnamed.ActivityNavigator
import unnamed.BaseBindingActivity
import unnamed.DealerRecommendationDialog
import unnamed.ItemViewIds
import unnamed.LocationServices
import unnamed.Logger
import unnamed.RealtimeBookingViewModel

@Instrumented
class RealTimeServiceBookingAddActivity
    : BaseBindingActivity<RealtimeBookingViewModel>(), DatePickerDialog.OnDateSetListener {
    private val viewModelLazy: Lazy<RealtimeBookingViewModel> =
        lazy { ViewModelProvider(this)[RealtimeBookingViewModel::class.java] }
    private var dealerCode = ""
    private var bookingId = ""
    private var bookingNote = ""
    private var selectedDate = ""
    private var contactPhone = ""
    lateinit var dealerEmergencyNumber: String
    lateinit var dealerServicePhoneNumber: String
    private var longitude: String? = null
    private var packageType = 0
    private var serviceBookingCount = 0
    private var mViewCache: MutableMap<Int, android.view.View>? = null
    private var subsAdapter: ArrayAdapter<ServiceBookingServiceModel.SubsModel>? = null
    private lateinit var adapterServiceTypeCategory:
            ArrayAdapter<RTBServiceTypeResultModel.ServiceModule>
    private lateinit var adapterSubServiceTypeCategory:
            ArrayAdapter<RTBServiceTypeResultModel.ServiceList>
    private var costDurationList = ArrayList<Double>()
    private var serviceRecommendationResultList:
            ArrayList<RTBServiceRecommendationResult.ListRekomendasiModule> = ArrayList()
    private var serviceTypeCategoryId: Int? = null
    lateinit var serviceTypespinner: ArrayAdapter<ServiceBookingServiceModel.Data>


    // Builds the booking payload from the current form on every emission, Loading and Empty
    // included, but only the Success and Error branches send it on to the estimate screen.
    fun observeCostEstimation() {
        getViewModel()
            .costEstimationResult
            .observe(this) { resource ->
                val listService =
                    if ((findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition >= 0) adapterSubServiceTypeCategory.getItem((findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition)?.id else 0

                // Unlike listService, this only reads positions past the first, so the first sub
                // service entry yields a null route notice.
                val noticeRoute =
                    if ((findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition > 0) adapterSubServiceTypeCategory.getItem((findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition)?.kind_description else null

                val postModuleList = RtbCreateBookingPostModule(
                    selectedDealerId ?: 0,
                    bookingDate.orEmpty(),
                    (findViewCached(ItemViewIds.tv_booking_date) as TextView)
                        .text
                        .toString(),
                    (findViewCached(ItemViewIds.et_complaint_note) as EditText)
                        .text
                        .toString(),
                    selectedPlate.orEmpty(),
                    if (serviceTypeCarYear == 0) null else serviceTypeCarYear,
                    if (model == "Kendaraan Ditinggal / Drop Off Vehicle") "tinggal" else "tunggu",
                    locationItem.orEmpty(),
                    (findViewCached(ItemViewIds.tv_booking_time) as TextView)
                        .text
                        .toString(),
                    selectedService ?: 0,
                    bookingTime.orEmpty(),
                    returnTime.orEmpty(),
                    adapterServiceTypeCategory.getItem((findViewCached(ItemViewIds.spinner_service_type) as Spinner).selectedItemPosition).toString(),
                    if (listService == 0) null else listService,
                    pickUpAddressId,
                    "",
                    if (selectedCarId == 0) null else selectedCarId,
                    1,
                )
                when (resource) {
                    is RealtimeBookingViewModel.Resource.SuccessResource -> {
                        val data = resource.data
                        // A success without data opens no screen, but the loader is still hidden
                        // and the list still reloaded.
                        if (data != null) {
                            ActivityNavigator.startActivity(
                                this,
                                RealTimeServiceBookingEstimasiHargaActivity::class.java,
                                arrayOf(
                                    "ListCostEstimation" to data,
                                    "ListAccessories" to accessories,
                                    "ListService" to repairModuleList,
                                    "PostBooking" to postModuleList,
                                    "coupon_name" to (findViewCached(ItemViewIds.tv_coupon_name) as TextView).text
                                        .toString(),
                                    "note_keluhan" to (findViewCached(ItemViewIds.et_complaint_note) as EditText).text.toString(),
                                    "booking_id" to serviceTypeCarId,
                                    "dealerName" to officialName,
                                    "jenisMobileName" to adapterVehicle.getItem((findViewCached(ItemViewIds.spinner_vehicle) as Spinner).selectedItemPosition)?.brand_name,
                                    "cekJarakPosition" to noticeRoute,
                                ),
                            )
                        }
                        getViewModel().reloadBookingList()
                        (findViewCached(ItemViewIds.pb_loading) as ProgressBar).visibility = View.GONE
                    }

                    is RealtimeBookingViewModel.Resource.ErrorResource -> {
                        (findViewCached(ItemViewIds.pb_loading) as ProgressBar).visibility = View.GONE
                        getViewModel().reloadBookingList()
                        // An error still opens the estimate screen with the same payload and a
                        // null cost estimation, so that screen has to accept a missing estimate.
                        ActivityNavigator.startActivity(
                            this,
                            RealTimeServiceBookingEstimasiHargaActivity::class.java,
                            arrayOf(
                                "ListCostEstimation" to null,
                                "ListAccessories" to accessories,
                                "ListService" to repairModuleList,
                                "PostBooking" to postModuleList,
                                "coupon_name" to (findViewCached(ItemViewIds.tv_coupon_name) as TextView).text
                                    .toString(),
                                "note_keluhan" to (findViewCached(ItemViewIds.et_complaint_note) as EditText).text.toString(),
                                "booking_id" to serviceTypeCarId,
                                "dealerName" to officialName,
                                "jenisMobileName" to adapterVehicle.getItem((findViewCached(ItemViewIds.spinner_vehicle) as Spinner).selectedItemPosition)?.brand_name,
                                "cekJarakPosition" to noticeRoute,
                            ),
                        )
                    }

                    is RealtimeBookingViewModel.Resource.LoadingResource -> {
                        (findViewCached(ItemViewIds.pb_loading) as ProgressBar).visibility = View.VISIBLE
                        // The state is reset while the loader is showing. The other branches hide
                        // the loader themselves.
                        getViewModel().resetState()
                    }

                    is RealtimeBookingViewModel.Resource.EmptyResource -> {
                        getViewModel().reloadBookingList()
                        setDefaultText()
                    }

                }
            }
    }

    // Both adapters start empty and render items through the platform dropdown layout's text1
    // view.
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

    // Both branches hide the duration layout. Only when can is true is the total text recomputed.
    fun updateTotalDuration(can: Boolean) {
        if (can) {
            (findViewCached(ItemViewIds.layout_total_duration) as LinearLayout).visibility = View.GONE
            Logger.debug("cek calkulation 1 = ${(findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition}")
            Logger.debug("cek calkulation 2 = $adapterSubServiceTypeCategory")

            // Duration of the selected sub service; the first spinner entry adds nothing
            var subServiceTypePosition: Double? = 0.0
            if ((findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition > 0){
                if (adapterSubServiceTypeCategory.getItem((findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition)?.max_duration.isNullOrEmpty()) {
                    subServiceTypePosition = 0.0
                } else {
                    subServiceTypePosition =
                        adapterSubServiceTypeCategory.getItem((findViewCached(ItemViewIds.spinner_sub_service_type) as Spinner).selectedItemPosition)?.max_duration?.toDouble()
                }
            }
            var durationTotal = 0.0
            for (duration in costDurationList) {
                durationTotal += duration.toDouble()
            }
            // Example: costDurationList [1.5, 2.0] and a sub service max_duration of "0.5" give
            // 4.0, shown as "4.0 jam". An empty list with the first entry selected gives "0.0
            // jam".
            val durationTotalSpent = durationTotal + (subServiceTypePosition ?: 0.0)
            (findViewCached(ItemViewIds.tv_total_duration) as TextView).text = "${durationTotalSpent.toString()} jam"
        } else {
            (findViewCached(ItemViewIds.layout_total_duration) as LinearLayout).visibility = View.GONE
        }
    }

    fun observeDealerSuggestions() {
        getViewModel()
            .dealerSuggestionResult
            .observe(this) { resource ->
                when (resource) {
                    is RealtimeBookingViewModel.Resource.SuccessResource -> {
                        val model = resource.data
                        if (model != null) {
                            // The list is cleared and refilled in place. When data is null the
                            // previous suggestions are kept and still shown in the dialog.
                            dealerSuggestionList.let {
                                it.clear()
                                it.addAll(model)
                            }
                        }
                        (findViewCached(ItemViewIds.pb_loading) as ProgressBar).visibility = View.GONE

                        getViewModel().reloadBookingList()
                        // The dialog is shown on every success, even with an empty list. Its
                        // fragment tag is "Accessories".
                        DealerRecommendationDialog.newInstance(bundleOf("ListRecomendasiDialog" to dealerSuggestionList))
                            .show(supportFragmentManager, "Accessories")

                    }

                    is RealtimeBookingViewModel.Resource.ErrorResource -> {
                        (findViewCached(ItemViewIds.pb_loading) as ProgressBar).visibility = View.GONE

                        showError(resource.message)
                        getViewModel().reloadBookingList()
                    }

                    is RealtimeBookingViewModel.Resource.LoadingResource -> {
                        (findViewCached(ItemViewIds.pb_loading) as ProgressBar).visibility = View.VISIBLE
                        getViewModel().resetState()
                    }

                    is RealtimeBookingViewModel.Resource.EmptyResource -> {
                        getViewModel().reloadBookingList()
                        setDefaultText()

                    }

                }
            }
    }


    // The fix arrives asynchronously. Until then latitude and longitude keep their previous
    // values, and longitude starts as null.
    fun requestCurrentLocation() {
        checkGpsThen {
            LocationServices.with(this).location().oneFix()
                .start {
                    latitude = it.latitude.toString()
                    longitude = it.longitude.toString()
                }
        }
    }


    // Selection runs in two passes. The second pass runs after the first and overrides it, and
    // within each pass the last matching item wins.
    fun preselectServiceCategory() {
        intent.getStringExtra("serviceTypeId")?.let { pre ->
            for (index in 0 until adapterServiceTypeCategory.count) {
                val item = adapterServiceTypeCategory.getItem(index)
                if (item != null) {
                    if (item.category == pre)
                        (findViewCached(ItemViewIds.spinner_service_type) as Spinner).setSelection(index, true)
                }
            }
        }
        // If this extra is absent, the value is null and the loop selects items whose category is
        // null, or positions whose item is null.
        val serviceCategoryType = intent.getStringExtra("service_category_type")
        for (index in 0 until adapterServiceTypeCategory.count) {
            val item = adapterServiceTypeCategory.getItem(index)
            if (item?.category == serviceCategoryType)
                (findViewCached(ItemViewIds.spinner_service_type) as Spinner).setSelection(index, true)
        }
        // The remaining lines only log; they do not change the selection.
        adapterServiceTypeCategory.also {
            Logger.info("selecte service type category = ${it}")
        }
        Logger.info("selecte service type category = ${intent.getStringExtra("service_category_type")}")
        Logger.info("selecte service type category = ${intent.getIntExtra("service_type_id", 0)}")
        Logger.info("selecte service type category = ${intent.getIntExtra("vehicle_id", 0)}")
    }
}
