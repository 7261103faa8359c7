package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCostEstimationPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbDealerSuggestionPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceAdvisorPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingAddActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.selectAccessoriesCoroutine
import io.nlopez.smartlocation.OnLocationUpdatedListener
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import unnamed.RealtimeBookingViewModel.Resource

/*
 * The real-time booking add screen (RealTimeServiceBookingAddActivity) names the view model's members, its dialogs
 * and a few view helpers in other forms; each name here is the existing member under the name the screen uses.
 */

typealias RecomendasiDialog = RTBServiceRecomendasiDialog
typealias RtbServiceAdvisorDialog = RTBServiceAdvisorDialog

fun RealtimeBookingViewModel.getAccessories(post: RtbServiceTypePostModule) = setCarAccessoriesFromPicklist(post)
fun RealtimeBookingViewModel.getRecommendationService(post: RtbServiceTypePostModule) = setServiceRecommendation(post)
fun RealtimeBookingViewModel.postServiceType(post: RtbServiceTypePostModule) = setServiceTypeFromPIcklist(post)
fun RealtimeBookingViewModel.getDealerSuggestions(post: RtbDealerSuggestionPostModule) = setDealerSuggestionsV2(post)
fun RealtimeBookingViewModel.getServiceAdvisor(post: RtbServiceAdvisorPostModule) = setAdvisorServiceSuggestions(post)
fun RealtimeBookingViewModel.getCostEstimation(post: RtbCostEstimationPostModule) = setCostEstimation(post)
fun RealtimeBookingViewModel.postBookingNow(post: RtbCreateBookingPostModule) = setPostBookingNow(post)
fun RealtimeBookingViewModel.checkPlateNumber(plateNumber: String) = checkPoliceNumber(plateNumber)
fun RealtimeBookingViewModel.selectAccessories(items: List<CarAccessoriesResultModel.Data>) = setCarAccessories(items)
fun RealtimeBookingViewModel.fetchVehicle() = getVehicle()

/** Clears the chosen dealer, advisor, accessories and repairs of an earlier form. */
fun RealtimeBookingViewModel.resetSelection() {
    selectDealer(null)
    setSelectedServiceAdvisor(null)
    setCarAccessories(emptyList())
    setServiceTypes(emptyList())
}

/** A request has ended (its result is in): the loading indicator goes. */
fun RealtimeBookingViewModel.reloadBookingList() = hideLoadingDialog()

/** A request has started: the loading indicator shows. */
fun RealtimeBookingViewModel.resetState() = showLoadingDialog()

fun RealtimeBookingViewModel.vehicleListLiveData(): LiveData<List<VehicleModel.Data>> = vehicleList
val RealtimeBookingViewModel.accessoriesResult get() = carAccessoriesResult
val RealtimeBookingViewModel.recommendationResult get() = rtbServiceRecommendationResult
val RealtimeBookingViewModel.serviceTypeDetail get() = rtbServiceTypeResult
val RealtimeBookingViewModel.dealerSuggestionResult get() = rtbDealerResult
val RealtimeBookingViewModel.advisorResult get() = rtbServiceAdvisorResult
val RealtimeBookingViewModel.selectedRepairItems get() = serviceTypes
val RealtimeBookingViewModel.selectedAdvisor get() = selectedServiceAdvisor
/** True once the chosen car's plate number passed the check (the plate check result). */
val RealtimeBookingViewModel.plateChecking: LiveData<Boolean> get() = isPlateNumberChecking
val RealtimeBookingViewModel.plateDialogVisible: LiveData<Boolean> get() = isPlateNumberDialogShow

fun ServiceRecommendationAdapter.setListener(listener: (Int, Boolean) -> Unit) = setOnItemCheckedListener(listener)

/** As setOnItemSelected; a selection fired while the list is empty (cleared, then reset) gets no text. */
inline fun Spinner.spinnerItemSelected(crossinline unit: (Int, String?) -> Unit) {
    onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) =
            unit(position, selectedItem?.toString())
    }
}

fun highlightTextHintLinks(textView: TextView, link: String) = textView.highlightTextHintLinks(link)
fun highlightTextHintLinks(textView: TextView, links: Array<String>) = textView.highlightTextHintLinks(links)

/** The text in the given colour resource. */
fun TextView.setTint(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

/** A yyyy-MM-dd date as its day name in Indonesian ("Senin" ... "Minggu"), as dealers' service hours name days. */
fun StringUtils.normalize(date: String): String {
    val parsed = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date) }.getOrNull() ?: return date
    return SimpleDateFormat("EEEE", Locale("in", "ID")).format(parsed)
}

/** A y-M-d date in the yyyy-MM-dd form dealers' disabled service days use. */
fun StringUtils.normalizeDate(date: String): String {
    val parsed = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date) }.getOrNull() ?: return date
    return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parsed)
}

/** A location fix from SmartLocation handed to [onLocationChanged]. */
interface LocationListener : OnLocationUpdatedListener {
    fun onLocationChanged(location: Location)
    override fun onLocationUpdated(location: Location) = onLocationChanged(location)
}

/** An alert dialog with a message resource and two buttons whose actions get the dialog. */
object AlertHelper {
    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)
        fun setMessageRes(res: Int) { builder.setMessage(res) }
        fun setPositiveButton(text: Int, action: (DialogInterface) -> Unit) { builder.setPositiveButton(text) { d, _ -> action(d) } }
        fun setNegativeButton(text: Int, action: (DialogInterface) -> Unit) { builder.setNegativeButton(text) { d, _ -> action(d) } }
        fun build(): AlertDialog = builder.create()
    }

    fun buildAlertDialog(context: Context, init: Builder.() -> Unit): AlertDialog = Builder(context).apply(init).build()
}

/** The hour and minute last chosen in a [TimePickerDialog], for screens that follow it. */
object TimePickerHelper {
    val timePicked = MutableLiveData<Pair<Int, Int>>()

    fun observeTimePicked(owner: LifecycleOwner, onPicked: (Int, Int) -> Unit) =
        timePicked.observe(owner) { it?.let { (hour, minute) -> onPicked(hour, minute) } }
}

/**
 * The dealer suggestions (each category's dealers) as one list; the dealer chosen with "Pilih" becomes the view
 * model's selected dealer.
 */
class DealerRecommendationDialog : BaseDialogFragment() {
    private val viewModel: RealtimeBookingViewModel by sharedViewModel()
    private val rvAdapter = DealerSelectionAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_recomendasi, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val groups = arguments?.getSerializable("ListRecomendasiDialog") as? List<DealerSuggestionResultModel.Data>
        val dealers = groups.orEmpty().flatMap { it.suggestions.orEmpty() }
        view.findViewById<TextView>(R.id.tv_title).text = "Pilih Dealer"
        view.findViewById<Button>(R.id.btn_select_accessories).text = "Pilih"
        view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rvAdapter
        }
        rvAdapter.replaceDealers(dealers)
        view.findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) = dismiss()
        })
        view.findViewById<Button>(R.id.btn_select_accessories).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                dealers.getOrNull(rvAdapter.getSelectedPosition())?.let { dealer ->
                    dealers.forEach { it.isSelected = it === dealer }
                    launch { viewModel.selectDealer(dealer) }
                }
                dismiss()
            }
        })
    }

    companion object {
        fun newInstance(bundle: Bundle) = DealerRecommendationDialog().apply { arguments = bundle }
    }
}

/**
 * The time picker the add screen builds: colours, current time and a range, then [build]; the chosen hour and
 * minute go to the listener and to [TimePickerHelper]. Shown as a platform time picker kept inside the range.
 */
class TimePickerDialog : androidx.fragment.app.DialogFragment() {
    private var current: com.akexorcist.snaptimepicker.TimeValue? = null
    private var range: com.akexorcist.snaptimepicker.TimeRange? = null
    private var listener: ((Int, Int) -> Unit)? = null

    fun setOnTimeSetListener(onTimeSet: (Int, Int) -> Unit) { listener = onTimeSet }

    /** Hands the time to the listener, moved into the range when it lies outside. */
    fun onTimePicked(hour: Int, minute: Int) {
        var h = hour; var m = minute
        val r = range
        val rs = r?.start; val re = r?.end
        if (rs != null && re != null) {
            val start = rs.hour * 60 + rs.minute
            val end = re.hour * 60 + re.minute
            val t = (h * 60 + m).coerceIn(start, maxOf(start, end))
            h = t / 60; m = t % 60
        }
        listener?.invoke(h, m)
        TimePickerHelper.timePicked.value = h to m
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val start = current ?: range?.start
        return android.app.TimePickerDialog(requireContext(), { _, h, m -> onTimePicked(h, m) },
            start?.hour ?: 9, start?.minute ?: 0, true)
    }

    class Builder {
        private var current: com.akexorcist.snaptimepicker.TimeValue? = null
        private var range: com.akexorcist.snaptimepicker.TimeRange? = null
        fun setTitleColor(color: Int) = Unit
        fun setTextColor(color: Int) = Unit
        fun setSelectedColor(color: Int) = Unit
        fun setButtonColor(color: Int) = Unit
        fun setDividerColor(color: Int) = Unit
        fun setCurrentTime(time: com.akexorcist.snaptimepicker.TimeValue) { current = time }
        fun setTimeRange(timeRange: com.akexorcist.snaptimepicker.TimeRange) { range = timeRange }
        fun build() = TimePickerDialog().also { it.current = current; it.range = range }
    }

    companion object {
        /** The material time picker for the given callback, in 24-hour form or not. */
        fun newInstance(
            callback: com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener,
            is24HourMode: Boolean
        ): com.wdullaer.materialdatetimepicker.time.TimePickerDialog =
            com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(callback, is24HourMode)
    }
}

/**
 * The add screen's accessories dialog (the credit simulation's AccessoriesDialog has its name and layout but that
 * screen's accessories and view model): the car's accessories, ticked in place on the screen's own list; "Pilih"
 * hands the screen's ticked accessories to its view model.
 */
class RtbAccessoriesDialog : BaseDialogFragment() {
    private val rvAdapter = CarAccessoriesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_accessories, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val accessories = arguments?.getSerializable("ListAccessoriesDialog") as? List<CarAccessoriesResultModel.Data>
        view.findViewById<RecyclerView>(R.id.rv_accessories).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rvAdapter
        }
        rvAdapter.submitList(accessories.orEmpty())
        view.findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) = dismiss()
        })
        view.findViewById<Button>(R.id.btn_select_accessories).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                (requireActivity() as RealTimeServiceBookingAddActivity).selectAccessoriesCoroutine()
                dismiss()
            }
        })
    }

    companion object {
        fun newInstance(bundle: Bundle) = RtbAccessoriesDialog().apply { arguments = bundle }
    }
}
