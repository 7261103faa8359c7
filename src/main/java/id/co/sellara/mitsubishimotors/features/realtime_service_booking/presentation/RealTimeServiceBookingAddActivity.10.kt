package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import java.text.DecimalFormat
import java.util.Calendar
import unnamed.BaseBindingActivity
import unnamed.ClickThrottleListener
import unnamed.DateUtils
import unnamed.Logger
import unnamed.RealtimeBookingViewModel

/**
 * Form for adding a real-time service booking. It implements OnDateSetListener so that every date
 * dialog created with newInstance(this) reports back to this activity.
 */
@Instrumented
open class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(),
    DatePickerDialog.OnDateSetListener {
    /**
     * ViewModelProvider scopes the view model to this activity, so its LiveData state survives
     * configuration changes. It is created on first access.
     */
    override val viewModel: RealtimeBookingViewModel by lazy {
        ViewModelProvider(this)[RealtimeBookingViewModel::class.java]
    }
    private lateinit var categoryId: String
    private var kilometerValue: String = ""
    private lateinit var complaint: String
    private lateinit var complaintNote: String

    private var advisorServiceTypeList: MutableList<ServiceTypeAdvisorResultModel.Data> = ArrayList()

    private lateinit var locationList: MutableList<String>
    private var selectedLocation: String? = null

    private var availableDates: Array<String>? = null
    private lateinit var dealerSuggestions: MutableList<DealerSuggestionResultModel.Data>

    private var selectedDate: String? = null
    private lateinit var datePick: DatePickerDialog
    private lateinit var selectedTime: String
    private var bookingDate: String? = null

    private var couponId: Int? = null
    private var couponEndDate: String? = null

    private var dealerId: Int? = null
    private var advisorId: Int? = null
    private var selectedDate2: String? = null
    private lateinit var selectedComplaint: String

    private var selectedDealer: DealerModel.Data? = null
    private var selectedDealerId: Int? = null

    private var selectedCarItemPosition: Int? = null
    private var pickupHour: Int = 0
    private var pickupMinute: Int = 0

    fun observeRecommendations() {
        viewModel.selectedRepairItems.observe(this, Observer {
            // A null or empty selection clears every repair flag and the adapter. It also sets
            // selectedLocation to "" rather than null.
            if (it == null || it.isEmpty()) {
                findViewById<RecyclerView>(R.id.rv_list_perbaikan).visibility = View.GONE
                repairModuleList.forEach { it.isSelected = false }
                recomendationSelectedAdapter.submitList(emptyList())
                dealerNameList.clear()
                priceList.clear()
                isServiceTypeCategorySelected = true
                selectedLocation = ""
                return@Observer
            }

            findViewById<RecyclerView>(R.id.rv_list_perbaikan).visibility = View.VISIBLE
            dealerNameList.clear()
            priceList.clear()
            // Each repair that matches a selected id takes that item's isSelected flag and records
            // its id. For example, ids 3, 7 and 12 give selectedLocation "3,7,12".
            for (index in repairModuleList.indices) {
                for (i in it.indices) {
                    if (repairModuleList[index].id == it[i].id) {
                        repairModuleList[index].isSelected = it[i].isSelected
                        dealerNameList.add(it[i].id.toString())
                        // The duration is added only when non-null, so priceList can be shorter
                        // than dealerNameList.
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
            // Service types are refreshed only when at least one repair is selected.
            refreshServiceTypes()

            recomendationSelectedAdapter.submitList(it)
        })
    }

    fun resetForm() {
        findViewById<TextView>(R.id.selectTimeAmbil).text = ""
        findViewById<TextView>(R.id.tvBookingComplaint).text = ""
        couponEndDate = null
        selectedDate = null
        availableDates = null
        // Index 0 is the spinner's first entry.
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

    fun setupSchedulePickers() {
        val formatNoDigit = DecimalFormat("00")
        datePick = DatePickerDialog.newInstance(this)

        findViewById<TextView>(R.id.selectDate).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // The window is computed on each click so it follows the current day. A click on
                // day N allows N+1 up to one year later.
                val min = Calendar.getInstance()
                val max = Calendar.getInstance()
                max.add(Calendar.YEAR, 1)
                min.add(Calendar.DAY_OF_YEAR, 1)
                datePick.V(min)
                datePick.U(max)
                // Both date fields share one dialog, so this value is what tells them apart: 0 for
                // the service date, 1 for the pickup date.
                selectedCarItemPosition = 0
                // When availableDates is null, no date list is passed and only the min and max
                // apply. Entries must be in yyyy-MM-dd form.
                availableDates?.let { dates ->
                    datePick.W(
                        dates.map { DateUtils.parseCalendar(it, "yyyy-MM-dd") }.toTypedArray()
                    )
                }

                datePick.show(supportFragmentManager, "date")
            }
        })

        // The pickup date starts disabled. Its listener is attached now so it works once the field
        // is enabled.
        findViewById<TextView>(R.id.selectDateAmbil).isEnabled = false
        findViewById<TextView>(R.id.selectDateAmbil).isClickable = false

        findViewById<TextView>(R.id.selectDateAmbil).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val min = Calendar.getInstance()
                val max = Calendar.getInstance()
                max.add(Calendar.YEAR, 1)
                min.add(Calendar.DAY_OF_YEAR, 1)
                datePick.V(min)
                datePick.U(max)
                selectedCarItemPosition = 1
                availableDates?.let { dates ->
                    datePick.W(
                        dates.map { DateUtils.parseCalendar(it, "yyyy-MM-dd") }.toTypedArray()
                    )
                }

                datePick.show(supportFragmentManager, "date")
            }
        })

        // DecimalFormat("00") pads each part to two digits, so 9 and 5 display as "09:05".
        val timeDialog =
            TimePickerDialog.newInstance(
                { _, hourOfDay: Int, minute: Int, _ ->
                    findViewById<TextView>(R.id.selectTime).text =
                        "${formatNoDigit.format(hourOfDay)}:${formatNoDigit.format(minute)}"
                }, true
            )
        // These hours (8 to 16) differ from the 9 to 16 used by setupBookingPickers.
        timeDialog.p0(8, 0, 0)
        timeDialog.n0(16, 0, 0)

        findViewById<TextView>(R.id.selectTime).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                Logger.debug("cek selected = %s", Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
                Logger.debug("cek selected = %s", Calendar.getInstance().get(Calendar.MINUTE))
                showServiceTimePicker()
            }
        })

        findViewById<TextView>(R.id.selectTimeAmbil).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // pickupHour and pickupMinute start at 0 until another part of the class sets
                // them.
                showStartTimePicker(pickupHour, pickupMinute)
            }
        })
    }

    fun observeAdvisors() {
        viewModel.selectedAdvisor.observe(this, Observer {
            // On null, advisorId keeps its last value. resetForm is what clears it.
            if (it == null) {
                advisorServiceTypeList.forEach { it.isSelected = false }
                findViewById<TextView>(R.id.tvBookingAdvisorResultName).text = ""
                return@Observer
            }

            findViewById<TextView>(R.id.tvBookingAdvisorResultName).text = it.name
            advisorId = it.id
        })
    }

    fun observeServiceTypes() {
        viewModel.serviceTypeDetail.observe(this, Observer {
            when (it) {
                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    // Null data skips the rebuild, but the progress bar is still hidden and the
                    // booking list still reloads.
                    it.data?.let { serviceTypeData ->
                        adapterServiceTypeCategory.clear()

                        // Placeholder prompt rows are added first, so real entries start at index
                        // 1.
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

                        repairModuleList.clear()

                        // The adapter receives the list as-is, null entries included.
                        // serviceModuleList takes only the non-null ones.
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
                    // Every state except loading ends with reloadBookingList.
                    viewModel.reloadBookingList()
                }
                is RealtimeBookingViewModel.Resource.ErrorResource -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                    viewModel.reloadBookingList()
                    showErrorSnackBar(it.message)
                }
                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    // An empty result calls refreshPricing instead of rebuilding the lists.
                    refreshPricing()
                    viewModel.reloadBookingList()
                }
                is RealtimeBookingViewModel.Resource.LoadingResource -> {
                    // Loading shows the spinner and calls resetState.
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                    viewModel.resetState()
                }
            }
        })
    }

    fun setupBookingPickers() {
        val formatNoDigit = DecimalFormat("00")
        // This replaces any dialog made by setupSchedulePickers. The listeners read the datePick
        // field at click time, so every date field uses whichever instance was assigned last.
        datePick = DatePickerDialog.newInstance(this)

        findViewById<TextView>(R.id.selectDateSB).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val min = Calendar.getInstance()
                val max = Calendar.getInstance()
                max.add(Calendar.YEAR, 1)
                min.add(Calendar.DAY_OF_YEAR, 1)
                datePick.V(min)
                datePick.U(max)

                // The defaults are set first, and then the server-provided bounds replace them
                // when present. With both strings null, the tomorrow-to-one-year window stands.
                minServiceDate?.let {
                    datePick.V(DateUtils.parseCalendar(it, "yyyy-MM-dd"))
                }

                maxServiceDate?.let {
                    datePick.U(DateUtils.parseCalendar(it, "yyyy-MM-dd"))
                }

                availableDates?.let {
                    datePick.W(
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
        timeDialog.p0(9, 0, 0)
        timeDialog.n0(16, 0, 0)

        findViewById<TextView>(R.id.selectTimeSB).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                showServiceTimePicker()
            }
        })
    }

}
