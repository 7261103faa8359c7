package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import com.akexorcist.snaptimepicker.TimeRange
import com.akexorcist.snaptimepicker.TimeValue
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import java.text.DecimalFormat
import java.util.Calendar
import unnamed.BaseBindingActivity
import unnamed.ItemViewIds
import unnamed.Logger
import unnamed.RealtimeBookingViewModel
import unnamed.StringUtils
import unnamed.ThemeIds
import unnamed.TimePickerDialog
import unnamed.ColorIds
import unnamed.hide
import unnamed.onSpinnerItemSelected
import unnamed.show

@Instrumented
class RealTimeServiceBookingAddActivity :
    BaseBindingActivity<RealtimeBookingViewModel>(),
    DatePickerDialog.OnDateSetListener {

    private lateinit var adapterVehicle: ArrayAdapter<VehicleModel.Data>
    private var manageServiceAdapter: ArrayAdapter<String>? = null
    private var adapterServiceTypeCombine: ArrayAdapter<String>? = null
    private lateinit var adapterServiceTypeSB: ArrayAdapter<ServiceBookingServiceModel.Data>
    private lateinit var adapterSubServiceTypeSB: ArrayAdapter<ServiceBookingServiceModel.SubsModel>
    private var selectedDate: String? = null
    private var inputText: String? = null
    private var labelText: String? = null
    private var noteText: String? = null

    private var selectedDealer: DealerModel.Data? = null

    private var couponId: Int? = null
    private var textList: List<String>? = null
    private var numberList: List<Double>? = null
    private  var advisorResults: List<ServiceTypeAdvisorResultModel.Data>? = null
    private var categoryId: Int? = null
    private var odometer: Int? = null
    private var secondaryId: Int? = null
    private var contactEmail: String? = null

    /**
     * This attaches the observers again so the lists reload when the screen resumes.
     */
    fun onResumeRefresh() {
        observeViewModel()
        observeServiceTypes()
    }

    fun showStartTimePicker() {
        // Formatkan selectedDate untuk mencocokkan hari dengan struktur JSON
        val selectedDateStr = selectedDate?.let { StringUtils.normalize(it) }

        // Cari service_work_hour sesuai hari yang dipilih
        val serviceWorkHour = selectedDealer
            ?.service_work_hour
            ?.firstOrNull { it.day?.lowercase() == selectedDateStr?.lowercase() }
        // Colons are stripped so that index 0 and 1 are always the hour digits.
        val start = serviceWorkHour?.start?.replace(":","")
        val end = serviceWorkHour?.end?.replace(":","")

        // Default waktu mulai dan selesai
        val minHour = selectedDealer?.service_work_hour?.takeIf { it.isNotEmpty() }?.let { start?.get(0).toString()+start?.get(1).toString() }?.toInt() ?: 8
        // The closing hour comes from the end the same way, so "16:30" gives 16. Minutes are
        // dropped, and the range always ends on the hour. The fallback is 16.
        val maxHour = selectedDealer?.service_work_hour?.takeIf { it.isNotEmpty() }?.let { end?.get(0).toString()+end?.get(1).toString() }?.toInt() ?: 16

        Logger.log("cek time = ${start}")
        Logger.log("cek time = ${maxHour}")
        Logger.log("cek time = ${end}")
        Logger.log("cek time = ${minHour}")
        Logger.log("cek time = ${serviceWorkHour}")
        Logger.log("cek time = ${selectedDateStr}")
        // Konfigurasi TimePickerDialog
        val timePickerBuilder = TimePickerDialog.Builder().apply {
            setTitleColor(ThemeIds.e)
            setTextColor(ColorIds.a)
            setSelectedColor(ColorIds.h)
            setButtonColor(ThemeIds.g)
            setDividerColor(ThemeIds.f)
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
        timePickerDialog.setOnTimeSetListener { hour, minute ->
            val decimalFormat = DecimalFormat("00")
            val time = "${decimalFormat.format(hour)}:${decimalFormat.format(minute)}"

            Logger.log("cek selected = $time")

            // This keeps the hour after the picked one, so picking 09:30 stores 10.
            startHour = hour + 1 // Menggunakan gaya Kotlin untuk akses field
            decimalFormat.format(startHour)
            decimalFormat.format(minute)

            Logger.log("cek time selected $hour : $minute")

            // The picked hour and minute are kept in openHour and selectedIndex for later steps.
            openHour = hour
            selectedIndex = minute

            updateServiceRange(hour, minute)
        }

        // Tampilkan TimePickerDialog
        timePickerDialog.show(supportFragmentManager, "timeCreate")
    }

    fun showEndTimePicker(currentHour: Int, currentMinute: Int) {

        val timePickerBuilder = TimePickerDialog.Builder().apply {
            setTitleColor(ThemeIds.e)
            setTextColor(ColorIds.a)
            setSelectedColor(ColorIds.h)
            setButtonColor(ThemeIds.g)
            setDividerColor(ThemeIds.f)
            setCurrentTime(TimeValue(currentHour, currentMinute))
            // The end picker cannot go earlier than the given start time, and it is capped at
            // 18:00.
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

    fun spinnerSetupSB() {
        // Spinner: Vehicle
        findViewById<Spinner>(ItemViewIds.i1).adapter = adapterVehicle

        // Spinner: Sub Service
        findViewById<Spinner>(ItemViewIds.k1).adapter = adapterSubServiceTypeSB

        // Spinner: Service Type
        findViewById<Spinner>(ItemViewIds.o1).apply {
            adapter = adapterServiceTypeSB
            onSpinnerItemSelected { position, name ->
                adapterServiceTypeSB.getItem(position)?.let { parent ->
                    adapterSubServiceTypeSB.apply {
                        // The sub-service list is replaced on every selection, so entries from an
                        // earlier type never remain.
                        clear()
                        addAll(parent.subs)
                    }
                    // The D and E sections are shown, and dealers reloaded, only when the chosen
                    // type has sub-services.
                    if (parent.subs.isNotEmpty()) {
                        this@RealTimeServiceBookingAddActivity.findViewById<ConstraintLayout>(ItemViewIds.D).show()
                        this@RealTimeServiceBookingAddActivity.findViewById<RelativeLayout>(ItemViewIds.E).show()
                        refreshDealers()
                    } else {
                        this@RealTimeServiceBookingAddActivity.findViewById<ConstraintLayout>(ItemViewIds.D).hide()
                        this@RealTimeServiceBookingAddActivity.findViewById<RelativeLayout>(ItemViewIds.E).hide()
                    }
                }
            }
        }

        // View Model Observers
        getViewModel().vehicleListLiveData().observe(this) { list ->
            adapterVehicle.clear()
            // A placeholder sits at position 0, so the vehicle at list index i is at adapter
            // position i + 1.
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
            list.forEachIndexed { index, vehicle ->
                if (vehicle.vehicle_id == selectedDealerId) {
                    // This adds one to skip the placeholder row. When several vehicles match, the
                    // last one wins.
                    selectedPosition = index + 1
                }
            }
            // The vehicle is preselected only when address is "RSB" and a match was found. A value
            // of -1 is treated as no match.
            if (address == "RSB" && selectedPosition != -1) {
                findViewById<Spinner>(ItemViewIds.i1).setSelection(selectedPosition)
            }
            applyVehicleList(list)
        }

        getViewModel().serviceTypeListLiveData().observe(this) { list ->
            adapterServiceTypeSB.clear()
            // The service type placeholder has id 0 and always sits at position 0, ahead of the
            // loaded types.
            adapterServiceTypeSB.add(
                ServiceBookingServiceModel.Data(
                    id = 0,
                    name = "Pilih Jenis Service / Choose Service Type*"
                )
            )
            adapterServiceTypeSB.addAll(list)
            // Vehicles are requested only after the service types have arrived.
            refreshVehicles()

        }

    }



    fun trackFormScreen() {
        trackScreen(
            "Add Real Time Service Booking - Form",
            CurrentPageLogListener.instance
        )
    }

}
