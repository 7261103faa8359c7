package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import unnamed.AccessoryAdapter2
import unnamed.BaseBindingActivity
import unnamed.ItemViewIds
import unnamed.Logger
import unnamed.RealtimeBookingViewModel

/**
 * Booking form screen. Selecting a dealer slot posts a booking at once, and the three reset
 * methods each clear a different subset of the form.
 */
@Instrumented
open class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(), DatePickerDialog.OnDateSetListener {

    private var contactPhone: String? = null
    private var packageType: Int = 0
    private var contactEmail: String? = null
    private var dealerIdValue: Int? = null
    private var categoryId: Int? = null
    private lateinit var adapterSubServiceTypeCategory: ArrayAdapter<RTBServiceTypeResultModel.ServiceList>
    private var selectedCarId: Int? = null
    private lateinit var rvASelectedAdapter: AccessoryAdapter2
    private var recommendationList: List<RTBServiceRecommendationResult.ListRekomendasiModule>? = null
    private var complaint: String? = null
    private var viewCache: MutableMap<Int, View>? = null
    private var complaintNote: String? = null
    private var selectedbookingServiceId: Int? = null
    private var selectedEndHour: String? = null
    private var selectedDealerCode: String? = null

    private var availableDates: Array<String>? = null
    private var pDSelectedDate: String? = null
    private var couponEndDate: String? = null
    private var selectedDate3: String? = null
    fun observeAccessories() {
        // An empty or null selection hides the list, deselects every accessory and clears
        // selectedPlate. Otherwise the flags are mirrored onto accessoryList and the selected ids
        // are collected in locationList.
        viewModel.selectedAccessories.observe(this) {
            if (it.isNullOrEmpty()) {
                (findCachedViewById(ItemViewIds.rv_list_accessories) as RecyclerView).visibility = View.GONE
                for (i in accessoryList.indices) accessoryList[i].isSelected = false

                rvASelectedAdapter.submitList(emptyList())

                locationList.clear()
                selectedPlate = ""
            } else {
                (findCachedViewById(ItemViewIds.rv_list_accessories) as RecyclerView).visibility = View.VISIBLE
                // locationList is rebuilt from scratch on every emission, so ids from an earlier
                // selection never linger.
                locationList.clear()
                for (i in accessoryList.indices) {
                    // An id that appears twice in the emitted list is added to locationList twice.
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

    fun preselectSubService() {
        // The "subId" extra must be numeric. toInt() throws NumberFormatException on any other
        // text.
        val servId = intent.getStringExtra("subId")

        if (servId != null) {
            // The loop does not stop at the first match. If several items share the id, the last
            // one stays selected, and updateTotalDuration runs once per match.
            for (i in 0 until adapterSubServiceTypeCategory.count)
                if (adapterSubServiceTypeCategory.getItem(i)?.id == servId.toInt()) {
                    (findCachedViewById(ItemViewIds.spSTypeCategory) as Spinner).setSelection(i, true)
                    updateTotalDuration(true)

                }
        }
    }

    fun setPlateNumber(plateNumber: String?) {
        Logger.logd("plate number $plateNumber")
        // A null plate is checked as an empty string.
        viewModel.checkPlateNumber(plateNumber ?: "")
    }

    fun observeDealerAndBooking() {
        viewModel.selectedDealer.observe(this) {

            // Clearing the dealer also unmarks every suggestion in every suggestion group, so none
            // stays highlighted.
            if (it == null) {
                for (i in dealerSuggestionList)
                    for (j in i.suggestions ?: listOf())
                        j.isSelected = false

                (findCachedViewById(ItemViewIds.tvDealerInformation) as TextView).text = ""
                contactEmail = ""
            } else {

                (findCachedViewById(ItemViewIds.selectServiceAdvisor) as RelativeLayout).visibility = View.GONE
                (findCachedViewById(ItemViewIds.tvDealerInformation) as TextView).text = it.dealer_name
                contactEmail = it.dealer_name
                selectedbookingServiceId = it.dealer_id
                selectedHour = it.start
                selectedEndHour = it.end
                // The date label is cleared along with selectedCarId, so a new dealer slot starts
                // without a carried-over date.
                selectedCarId = null

                (findCachedViewById(ItemViewIds.tvSBSelectedDate) as TextView).text = ""

                // A negative position means nothing is selected, which gives 0. An item without an
                // id gives null. The post module below sends both as null.
                val serviceId = if ((findCachedViewById(ItemViewIds.spSTypeCategory) as Spinner).selectedItemPosition >= 0) {
                    val service = adapterSubServiceTypeCategory.getItem(
                        (findCachedViewById(ItemViewIds.spSTypeCategory) as Spinner).selectedItemPosition
                    ) as RTBServiceTypeResultModel.ServiceList?

                    service?.id
                } else {
                    0
                }

                // Built right after the dealer slot is picked. Fields still unset are sent as ""
                // or 0, and a selectedYear of 0 is sent as null.
                val postModule =
                    RtbCreateBookingPostModule(
                        selectedDealerId ?: 0,
                        selectedDate ?: "",
                        (findCachedViewById(ItemViewIds.tvCarTypeCategory) as TextView).text.toString(),
                        (findCachedViewById(ItemViewIds.etLicensePlate) as EditText).text.toString(),
                        selectedPlate ?: "",
                        if (selectedYear != 0) selectedYear else null,
                        // A dropped-off vehicle is booked as "tinggal", otherwise as "tunggu"
                        if (complaint == "Kendaraan Ditinggal / Drop Off Vehicle") "tinggal" else "tunggu",
                        selectedModel ?: "",
                        (findCachedViewById(ItemViewIds.tvWaktu) as TextView).text.toString(),
                        selectedbookingServiceId ?: 0,
                        selectedHour ?: "",
                        selectedEndHour ?: "",
                        if ((findCachedViewById(ItemViewIds.spServiceTypeCategory) as Spinner).selectedItemPosition >= 0) adapterServiceTypeCategory.getItem(
                            (findCachedViewById(ItemViewIds.spServiceTypeCategory) as Spinner).selectedItemPosition
                        ).toString() else "",
                        if (serviceId != 0) serviceId else null,
                        selectedLocation,
                        "",
                        if (selectedCarId != 0) selectedCarId else null,
                        null
                    )
                // Booking is requested as soon as a dealer slot arrives. The result comes back
                // through createBookingResult.
                viewModel.postBookingNow(postModule)
                (findCachedViewById(ItemViewIds.tvHour) as TextView).text =
                    "Estimasi Waktu Service : " + selectedHour + " - " + selectedEndHour
            }

        }

        // Every outcome except Loading reloads the booking list. Loading only resets the state in
        // the view model.
        viewModel.createBookingResult.observe(this) {
            when (it) {
                is RealtimeBookingViewModel.State.Error -> {
                    viewModel.reloadBookingList()
                    (findCachedViewById(ItemViewIds.tvHour) as TextView).visibility = View.GONE
                    (findCachedViewById(ItemViewIds.tvBookingIdLabel) as TextView).visibility = View.GONE
                    (findCachedViewById(ItemViewIds.tvAlertBooking) as TextView).visibility = View.GONE
                    (findCachedViewById(ItemViewIds.tvDealerInformation) as TextView).text = ""
                    // On failure the dealer text and contactEmail are cleared, and the estimate
                    // and alert labels are hidden.
                    contactEmail = ""
                    showMessage("Dealer Booking \n${it.message}")
                }
                is RealtimeBookingViewModel.State.Loading -> {
                    viewModel.resetState()
                }
                is RealtimeBookingViewModel.State.Success -> {
                    viewModel.reloadBookingList()
                    // The returned booking_id is kept both as text and as its raw value. A missing
                    // result gives the text "null" and a null value.
                    note = it.data?.booking_id.toString()
                    odometer = it.data?.booking_id
                    selectedCarId = null
                    (findCachedViewById(ItemViewIds.tvSBSelectedDate) as TextView).text = ""
                    (findCachedViewById(ItemViewIds.tvHour) as TextView).visibility = View.VISIBLE
                    (findCachedViewById(ItemViewIds.tvBookingIdLabel) as TextView).visibility = View.GONE
                    (findCachedViewById(ItemViewIds.tvAlertBooking) as TextView).visibility = View.VISIBLE
                }
                is RealtimeBookingViewModel.State.Empty -> {
                    viewModel.reloadBookingList()
                    // Pricing is recomputed only when the result is Empty.
                    refreshPricing()
                }

            }

        }

    }

    /**
     * Full reset. It clears model, car type, dates, available dates, dealer, payable amount,
     * booking id and car id, and hides the booking labels.
     */
    fun resetFormFields() {

        (findCachedViewById(ItemViewIds.tvDate) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvSelectedModel) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvCarTypeCategory) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvWaktu) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvReturnDate) as TextView).text = ""
        pDSelectedDate = null
        couponEndDate = null
        availableDates = null
        (findCachedViewById(ItemViewIds.spPackageType) as Spinner).setSelection(0)
        (findCachedViewById(ItemViewIds.tvDealerInformation) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvPayableText) as TextView).text = null
        (findCachedViewById(ItemViewIds.btnClearPayable) as ImageButton).visibility = View.GONE
        contactEmail = ""
        (findCachedViewById(ItemViewIds.tvHour) as TextView).visibility = View.GONE
        (findCachedViewById(ItemViewIds.tvBookingIdLabel) as TextView).visibility = View.GONE
        (findCachedViewById(ItemViewIds.tvAlertBooking) as TextView).visibility = View.GONE
        (findCachedViewById(ItemViewIds.rlPayableBtnHolder) as RelativeLayout).visibility = View.GONE
        (findCachedViewById(ItemViewIds.selectServiceAdvisor) as RelativeLayout).visibility = View.GONE
        selectedbookingServiceId = null
        selectedCarId = null
        (findCachedViewById(ItemViewIds.tvSBSelectedDate) as TextView).text = null

    }

    /**
     * Narrower reset for the accessory section. It clears selectedDealerCode, but it leaves
     * availableDates, selectedCarId and the booking labels untouched.
     */
    fun resetAccessoryFields() {
        (findCachedViewById(ItemViewIds.tvSDate) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvStypeCategory) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvSHour) as TextView).text = ""
        pDSelectedDate = null
        couponEndDate = null
        (findCachedViewById(ItemViewIds.spPackageType) as Spinner).setSelection(0)
        (findCachedViewById(ItemViewIds.tvSSelectedModel) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvPayableText) as TextView).text = null
        contactEmail = ""
        selectedbookingServiceId = null
        selectedDealerCode = null


    }

    /**
     * Same as resetFormFields except that the date and model labels and the payable text are kept.
     */
    fun resetBookingFields() {
        (findCachedViewById(ItemViewIds.tvCarTypeCategory) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvWaktu) as TextView).text = ""
        (findCachedViewById(ItemViewIds.tvReturnDate) as TextView).text = ""
        pDSelectedDate = null
        couponEndDate = null
        availableDates = null
        (findCachedViewById(ItemViewIds.spPackageType) as Spinner).setSelection(0)
        (findCachedViewById(ItemViewIds.tvDealerInformation) as TextView).text = ""
        contactEmail = ""
        (findCachedViewById(ItemViewIds.tvHour) as TextView).visibility = View.GONE
        (findCachedViewById(ItemViewIds.tvBookingIdLabel) as TextView).visibility = View.GONE
        (findCachedViewById(ItemViewIds.tvAlertBooking) as TextView).visibility = View.GONE
        (findCachedViewById(ItemViewIds.rlPayableBtnHolder) as RelativeLayout).visibility = View.GONE
        (findCachedViewById(ItemViewIds.selectServiceAdvisor) as RelativeLayout).visibility = View.GONE
        selectedbookingServiceId = null
        selectedCarId = null
        (findCachedViewById(ItemViewIds.tvSBSelectedDate) as TextView).text = null

    }

}
