/*
 * Runs a bottom-sheet filter form for a dealer search. Province, city, vehicle type, service type,
 * facility, operating days and time are collected into a DealerFilter, which is handed to the
 * shared DealerViewModel. The same view model holds a FilterDealerState snapshot that buildFilter
 * writes and that the view setup reads back, so reopening the sheet restores the previous choices.
 * onViewCreated wires the checkbox listeners before restoring checkbox values, so restored ticks
 * also refill the selected type strings. Analytics events are sent when the form is shown, when a
 * filter is applied and when the sheet is cancelled.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerFilter
import id.co.sellara.mitsubishimotors.features.dealer.model.FilterDealerState
import id.co.sellara.mitsubishimotors.features.dealer.model.ProvincesModel
import io.nlopez.smartlocation.SmartLocation
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.dialog_filter.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The sheet's layout is inflated in onCreateView, and its views are reached through synthetic
 * properties named after their layout ids.
 */
class DialogFilterFragment : BaseFragment2() {

    private val dealerTypeAdapter = DealerTypeAdapter()
    /**
     * sharedViewModel gives the same instance the host screen uses, so the filter result and the
     * saved filter state outlive this dialog.
     */
    private val viewModel: DealerViewModel by sharedViewModel()

    /**
     * Holds the text of the last ticked vehicle-type box. Unticking a box does not clear it, so
     * buildFilter clears it when no box in the group is ticked.
     */
    private var selectedVehicleType: String? = null
    private var selectedServiceType: String? = null

    private fun clickEvent() {
        val format = DecimalFormat("00")
        // The picker is created once per view setup and reused on each tap. The true argument puts
        // it in 24-hour mode, and seconds are ignored. For example, 9 and 5 become "09:05" through
        // the "00" format.
        val dpd = TimePickerDialog.newInstance({ view, hourOfDay, minute, second ->
            val scheduleTime = "${format.format(hourOfDay)}:${format.format(minute)}"

            if (scheduleTime.isNotEmpty()) {
                scheduler_time_input.text = scheduleTime
            }
        }, true)
        filter_apply.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Building, tracking, sending and dismissing run in this order, so the tracker can
                // still read the spinners' selected items before the view goes away.
                launch {
                    val filter = buildFilter()

                    trackFilterApplied(filter)
                    viewModel.getDealerFilterApply(filter)

                    dismiss()
                }
            }

        })
        filter_clear_location.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                filter_propinsi.setSelection(0)
                // Moves the province spinner back to the placeholder and replaces the whole saved
                // state with defaults, schedule and type choices included.
                viewModel.filterState = FilterDealerState()
            }
        })
        schedule_clear_location.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                checkBoxMonday.isChecked = false
                checkBoxSaturday.isChecked = false
                checkBoxSunday.isChecked = false
                scheduler_time_input.text = ""
            }

        })

        frameLayoutScheduleTime.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val fm = fragmentManager
                if (fm != null) {
                    dpd.show(fm, "filterTime")
                }
            }

        })
    }

    /**
     * Reads every control, turns the selection into a DealerFilter and stores a matching
     * FilterDealerState as a side effect for the next time the sheet opens.
     */
    private fun buildFilter(): DealerFilter {
        // nothing ticked in a group means no selection for that group
        if (!checkBoxSales.isChecked && !checkBoxS2.isChecked && !checkBoxS3.isChecked && !checkBoxBc.isChecked) {
            selectedVehicleType = null
        }
        if (!checkBoxPcCvLcv.isChecked && !checkBoxCvLcv.isChecked && !checkBoxPcLcv.isChecked) {
            selectedServiceType = null
        }

        // lastLocation can be null when no fix is cached, and then lat and lng stay null in the
        // filter.
        val locationManager = SmartLocation.with(context)
        val gps = locationManager.location().lastLocation
        // The placeholder province at position 0 has a null id, so choosing it sends a null
        // province.
        val province = filter_propinsi.selectedItem as ProvincesModel.Data?
        val city = spinnerCity.selectedItem as ProvincesModel.City?

        val facility =
            if (dealerTypeAdapter.selectedPosition > 0) {
                // Position 0 counts as no facility, so only positions above 0 give a type. A
                // selected position of 2 sends the type of item 2.
                dealerTypeAdapter.getItem(dealerTypeAdapter.selectedPosition).type
            } else {
                null
            }
        val days = mutableListOf<String>()

        // The Monday box stands for all five weekdays. Ticking it and Sunday joins to
        // "senin,selasa,rabu,kamis,jumat,minggu", and no ticks join to an empty string.
        if (checkBoxMonday.isChecked) {
            days.add("senin")
            days.add("selasa")
            days.add("rabu")
            days.add("kamis")
            days.add("jumat")
        }
        if (checkBoxSaturday.isChecked) {
            days.add("sabtu")
        }
        if (checkBoxSunday.isChecked) {
            days.add("minggu")
        }

        val time = if (scheduler_time_input.text.isNotEmpty()) {
            scheduler_time_input.text.toString()
        } else {
            null
        }
        val filter = DealerFilter(
            // product selection
            facility = selectedVehicleType,
            // service selection
            dealerUnit = selectedServiceType,
            // location selection
            province = province?.id,
            city = city?.id,

            lat = gps?.latitude,
            lng = gps?.longitude,
            // operational selection
            operational_days = days.joinToString(","),
            operational_hour = time,
            // facility selection
            dealerTypeRamadhan = facility
        )

        // Tuesday to Friday copy the Monday box because that box covers the whole working week.
        viewModel.filterState = FilterDealerState(
            province = filter_propinsi.selectedItemPosition,
            city = spinnerCity.selectedItemPosition,
            s1 = checkBoxSales.isChecked,
            s2 = checkBoxS2.isChecked,
            s3 = checkBoxS3.isChecked,
            bc = checkBoxBc.isChecked,
            pcCvLcv = checkBoxPcCvLcv.isChecked,
            cvLcv = checkBoxCvLcv.isChecked,
            pcLcv = checkBoxPcLcv.isChecked,
            dealerTypePosition = dealerTypeAdapter.selectedPosition,
            sunday = checkBoxSunday.isChecked,
            monday = checkBoxMonday.isChecked,
            tuesday = checkBoxMonday.isChecked,
            wednesday = checkBoxMonday.isChecked,
            thursday = checkBoxMonday.isChecked,
            friday = checkBoxMonday.isChecked,
            saturday = checkBoxSaturday.isChecked,
            operational_time = scheduler_time_input.text.toString()
        )

        return filter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupCheckBoxListeners must run before restoreCheckBoxState so that restored ticks fire
        // the listeners and set the selected type strings again.
        setupBottomSheetExpansion(view)
        loadCityProvince()
        loadDealerType()
        setupCheckBoxListeners()
        restoreCheckBoxState()
        clickEvent()
        // Posting defers the form-view event until after the first layout pass.
        view.post { trackFormView() }
    }

    private fun setupBottomSheetExpansion(view: View) {
        // The listener fires on every layout pass and forces the sheet to the expanded state each
        // time.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it) }
                ?.apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
        }
    }

    private fun loadCityProvince() {
        val provinceAdapter = ArrayAdapter<ProvincesModel.Data>(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )
        val cityAdapter = ArrayAdapter<ProvincesModel.City>(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )

        filter_propinsi.adapter = provinceAdapter
        spinnerCity.adapter = cityAdapter

        // Each emission rebuilds the list with a placeholder first, so saved spinner positions
        // count that entry as index 0.
        viewModel.provinces.observe(this) { province ->
            provinceAdapter.clear()
            provinceAdapter.add(
                ProvincesModel.Data(
                    id = null,
                    name = "Pilih Provinsi",
                    cities = listOf(ProvincesModel.City(null, "-"))
                )
            )
            provinceAdapter.addAll(province)

            val filterState = viewModel.filterState
            filter_propinsi.setSelection(filterState.province)
            // The city list is filled by the province selection callback, which runs later than
            // setSelection. The delays wait for it, and the city index is applied only if it does
            // not go beyond the adapter's count.
            launch {
                delay(100)
                if (filterState.city <= (spinnerCity.adapter?.count ?: 0)) {
                    delay(100)
                    spinnerCity.setSelection(filterState.city)
                }
            }

        }

        filter_propinsi.onSpinnerItemSelected { position, name ->
            cityAdapter.clear()
            // A province with null cities leaves the city spinner empty. The placeholder gives a
            // single "-" city.
            provinceAdapter.getItem(position)
                ?.let {
                    it.cities?.let { cities -> cityAdapter.addAll(cities) }
                }
        }

        launch {
            viewModel.loadProvince()
        }
    }

    private fun loadDealerType() {
        recyclerDealerType.apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = dealerTypeAdapter
            // Only the clicked position is stored. buildFilter reads it later, and a position of 0
            // means no facility.
            setOnItemClickListener { _, position, _ ->
                dealerTypeAdapter.selectedPosition = position
            }
        }

        viewModel.dealerTypes.observe(this) {
            dealerTypeAdapter.replaceItems(it)
        }
        launch {
            viewModel.getDealerType()
        }
    }

    private fun restoreCheckBoxState() {
        val filterState = viewModel.filterState

        checkBoxSales.isChecked = filterState.s1
        checkBoxS2.isChecked = filterState.s2
        checkBoxS3.isChecked = filterState.s3
        checkBoxBc.isChecked = filterState.bc
        checkBoxPcCvLcv.isChecked = filterState.pcCvLcv
        checkBoxCvLcv.isChecked = filterState.cvLcv
        checkBoxPcLcv.isChecked = filterState.pcLcv
        dealerTypeAdapter.selectedPosition = filterState.dealerTypePosition
        restoreScheduleFields(filterState)
    }

    private fun setupCheckBoxListeners() {
        val checkboxVehicleType = listOf(
            checkBoxSales,
            checkBoxS2,
            checkBoxS3,
            checkBoxBc
        )

        // A tick unticks the other boxes in the group, so at most one vehicle type is ticked at a
        // time. Those cascading unticks pass false and do not touch the stored text.
        checkboxVehicleType.forEach { source ->
            source.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    // The button's visible text, not an id, is sent as the filter value.
                    selectedVehicleType = button.text.toString()

                    checkboxVehicleType.filter { it != source }
                        .forEach { it.isChecked = false }
                }
            }
        }

        val checkboxServiceType = listOf(
            checkBoxPcCvLcv,
            checkBoxCvLcv,
            checkBoxPcLcv
        )
        checkboxServiceType.forEach { source ->
            source.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    selectedServiceType = button.text.toString()

                    checkboxServiceType.filter { it != source }
                        .forEach { it.isChecked = false }
                }
            }
        }

    }

    private fun restoreScheduleFields(filterState: FilterDealerState) {
        checkBoxMonday.isChecked = filterState.monday
        checkBoxSaturday.isChecked = filterState.saturday
        checkBoxSunday.isChecked = filterState.sunday

        // Restores the time text exactly as it was saved, so an empty string keeps the operating
        // hour unset in buildFilter.
        scheduler_time_input.text = filterState.operational_time
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun trackFilterApplied(filter: DealerFilter) {
        // Province and city names come from the spinners at call time, while ids come from the
        // built filter.
        setMoengageLogEvent("Filter Find Dealer") {
            add("current_page" to "Find Dealer")
            add("success_status" to true)

            add("province_id" to filter.province)
            add("province_name" to (filter_propinsi.selectedItem as ProvincesModel.Data?)?.name)
            add("city_name" to (spinnerCity.selectedItem as ProvincesModel.City?)?.name)
            add("city_id" to filter.city)


            add("operational_day" to filter.operational_days)
            add("operational_time" to filter.operational_hour)

            add("dealer_unit" to filter.dealerUnit)
            add("dealer_facility" to filter.facility)
        }
    }

    private fun trackFormView() {
        setMoengageLogEvent("Filter Find Dealer - Form") {
            add("current_page" to "Find Dealer")
        }
    }

    private fun trackBounced() {
        setMoengageLogEvent("Filter Find Dealer - Bounced") {
            add("current_page" to "Find Dealer")
        }
    }

    /**
     * Cancelling by back press or by tapping outside counts as a bounce, whereas applying the
     * filter closes the sheet through dismiss and sends no bounce event.
     */
    override fun onCancel(dialog: DialogInterface) {
        trackBounced()

        super.onCancel(dialog)
    }
    companion object {
        val TAG: String = DialogFilterFragment::class.java.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_filter, container, false)
    }
}
