package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.content.DialogInterface
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.DecimalFormat
import unnamed.AccessoryAdapter2
import unnamed.BaseBindingActivity
import unnamed.ColorIds
import unnamed.ContactViewModel
import unnamed.ItemViewIds
import unnamed.RealtimeBookingViewModel
import unnamed.ServiceTypeAdapter2
import unnamed.ViewColors

/**
 * Screen for adding a real-time service booking. It also receives the results of the date picker.
 */
@Instrumented
class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(),
    DatePickerDialog.OnDateSetListener {

    private var vehicleAdapter: ArrayAdapter<VehicleModel.Data>? = null
    private var manageServiceAdapter: ArrayAdapter<String>? = null
    private var adapterServiceTypeCombine: ArrayAdapter<String>? = null
    private var adapterServiceTypeSB: ArrayAdapter<ServiceBookingServiceModel.Data>? = null
    private var subsAdapter: ArrayAdapter<ServiceBookingServiceModel.SubsModel>? = null
    private var bookingSubsAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel.SubsModel>? =
        null
    private var adapterServiceTypeCategory: ArrayAdapter<RTBServiceTypeResultModel.ServiceModule>? =
        null
    private var subServiceTypeAdapter: ArrayAdapter<RTBServiceTypeResultModel.ServiceList>? = null
    private var perbaikanAdapter: ArrayAdapter<RTBServiceTypeResultModel.PerbaikanModule>? = null
    private var rvASelectedAdapter: AccessoryAdapter2? = null
    private var recomendationSelectedAdapter: ServiceTypeAdapter2? = null

    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var availableDates: Array<String>
    private var selectedDate: String? = null
    private var selectedDateText: String? = null
    private var selectedDate2: String? = null
    private var selectedComplaint: String? = null
    private var dealerCode: String? = null
    private var bookingTime: String? = null
    private var bookingNote: String? = null
    private var selectedDealerId2 = 0
    private var selectedDate3: String? = null
    private var couponEndDate: String? = null
    private var selectedDealer: DealerModel.Data? = null
    private var couponId: Int? = null
    private var viewCache = mutableMapOf<Int, View>()

    /**
     * The two request codes differ so that camera and gallery results can be told apart.
     */
    private val cameraRequestCode = 102
    private val galleryRequestCode = 101
    private var address = ""


    private val viewModel: RealtimeBookingViewModel by viewModel()

    private val dealerViewModel: ContactViewModel by viewModel()

    private var accessories: List<CarAccessoriesResultModel.Data>? = arrayListOf()

    private var locationList: List<String> = arrayListOf()
    private var dealerNameList: List<String> = arrayListOf()
    private var costDurations: List<Double> = arrayListOf()
    private var recommendationList: List<RTBServiceRecommendationResult.ListRekomendasiModule> =
        arrayListOf()
    private var serviceModules: List<RTBServiceTypeResultModel.ServiceModule> = arrayListOf()
    private var perbaikanModules: List<RTBServiceTypeResultModel.PerbaikanModule> = arrayListOf()

    private var dealerSuggestions: List<DealerSuggestionResultModel.Data> = arrayListOf()
    private var advisorResults: List<ServiceTypeAdvisorResultModel.Data> = arrayListOf()

    private var categoryId: Int? = 0
    private var selectedDealerId: Int? = 0
    private var dealerIdValue: Int? = 0

    private var bookingDate = ""
    private var complaintNote = ""

    private var selectedCarId: Int? = 0

    private var complaint: String = ""
    private var kilometerValue = ""
    private var odometer: Int? = 0
    private var contactName = ""
    private var contactPhone = ""
    private var contactEmail = ""

    private var bookingId: String = ""

    private var selectedTime = ""

    private var minDayOffset = 9
    private var maxDayOffset = 8
    private var packageType = -1

    /**
     * Puts the chosen service time into both service time fields and prefills the pickup time one
     * hour later, keeping the minute. For example, 09:30 gives a pickup of 10:30.
     */
    private fun onServiceTimeSet(formatter: DecimalFormat, hourOfDay: Int, minute: Int) {
        val time = formatter.format(hourOfDay) + ":" + formatter.format(minute)
        // This overwrites the starting value of 9 with the pickup hour. The same value sets the
        // pickup picker's minimum below.
        minDayOffset = hourOfDay + 1
        val pickupTime = formatter.format(minDayOffset) + ":" + formatter.format(minute)
        (findCachedViewById(ItemViewIds.selectTime) as TextView).text = time
        // selectedTime is set together with the selectTime text so that the stored value and the
        // visible field stay in step.
        selectedTime = time
        ViewColors.setTextColorRes(
            findCachedViewById(ItemViewIds.selectTime) as TextView,
            ColorIds.selectedText
        )
        (findCachedViewById(ItemViewIds.selectTimeAmbil) as TextView).text = pickupTime
        ViewColors.setTextColorRes(
            findCachedViewById(ItemViewIds.selectTimeAmbil) as TextView,
            ColorIds.selectedText
        )
        (findCachedViewById(ItemViewIds.selectTimeSB) as TextView).text = time
        ViewColors.setTextColorRes(
            findCachedViewById(ItemViewIds.selectTimeSB) as TextView,
            ColorIds.selectedText
        )
        // This runs after selectedTime is assigned, so validation sees the new time.
        validateForm()
        // Pickup time starts one hour after the service time and ends at 18:00.
        val pickupTimePicker = TimePickerDialog.newInstance(
            { _, pickupHour, pickupMinute, _ -> onPickupTimeSet(formatter, pickupHour, pickupMinute) },
            true
        )
        // The minimum matches the prefilled pickup time, so an earlier pickup cannot be chosen.
        pickupTimePicker.setMinTime(minDayOffset, minute, 0)
        pickupTimePicker.setMaxTime(18, 0, 0)
    }

    /**
     * Changes only the pickup field. selectedTime, minDayOffset and form validation are left
     * untouched.
     */
    private fun onPickupTimeSet(formatter: DecimalFormat, hourOfDay: Int, minute: Int) {
        val time = formatter.format(hourOfDay) + ":" + formatter.format(minute)
        (findCachedViewById(ItemViewIds.selectTimeAmbil) as TextView).text = time
        ViewColors.setTextColorRes(
            findCachedViewById(ItemViewIds.selectTimeAmbil) as TextView,
            ColorIds.selectedText
        )
    }

    /**
     * Mirrors the time into selectTime and selectedTime. Unlike onServiceTimeSet, it neither
     * prefills the pickup time nor calls validateForm.
     */
    private fun onServiceBookingTimeSet(formatter: DecimalFormat, hourOfDay: Int, minute: Int) {
        val time = formatter.format(hourOfDay) + ":" + formatter.format(minute)
        (findCachedViewById(ItemViewIds.selectTimeSB) as TextView).text = time
        ViewColors.setTextColorRes(
            findCachedViewById(ItemViewIds.selectTimeSB) as TextView,
            ColorIds.selectedText
        )
        (findCachedViewById(ItemViewIds.selectTime) as TextView).text = time
        selectedTime = time
        ViewColors.setTextColorRes(
            findCachedViewById(ItemViewIds.selectTime) as TextView,
            ColorIds.selectedText
        )
    }

    /**
     * Used as a dialog button listener. Every button only closes the dialog, whatever value
     * `which` has.
     */
    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
