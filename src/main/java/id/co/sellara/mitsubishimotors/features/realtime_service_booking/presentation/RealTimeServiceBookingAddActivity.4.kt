package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import kotlinx.android.synthetic.main.activity_rtb_add_service.*
import unnamed.AccessoryAdapter2
import unnamed.BaseBindingActivity
import unnamed.Logger2
import unnamed.RealtimeBookingViewModel
import unnamed.SafeClick
import unnamed.ServiceTypeAdapter2
import unnamed.gone
import unnamed.highlightTextHintLinks
import unnamed.onSpinnerItemSelected
import unnamed.visible

/**
 * Screen for adding a real-time service booking. It also acts as the date picker's callback.
 */
open class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(), DatePickerDialog.OnDateSetListener {

    private lateinit var  vehicleAdapter: ArrayAdapter<VehicleModel.Data>

    private lateinit var managedServiceAdapter: ArrayAdapter<String?>
    private lateinit var serviceTypeCombineAdapter: ArrayAdapter<String?>


    private lateinit var serviceTypeAdp: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel.SubsModel?>
    private lateinit var serviceL3TypeCombineAdapter: ArrayAdapter<ServiceBookingServiceModel.SubsModel?>
    private lateinit var serviceDistanceAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceList>


    private lateinit var serviceModuleAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceModule>

    private lateinit var repairModuleAdapter: ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.PerbaikanModule>
    private lateinit var rvAccessoryAdapter: AccessoryAdapter2
    private lateinit var rvRecommendationAdapter: ServiceTypeAdapter2

    private var dealerCode = ""
    private var bookingTime = ""
    private var bookingNotes = ""
    private var dateSelected = ""
    private var dealerNameList = mutableListOf<String>()
    private var dealerSelected: DealerModel.Data? = null
    val rtbBookingViewModel: RealtimeBookingViewModel by viewModels()

    private var recommendationList = mutableListOf<RTBServiceRecommendationResult.ListRekomendasiModule>()
    private var serviceModuleList = mutableListOf<RTBServiceTypeResultModel.ServiceModule>()
    private var repairModuleList = mutableListOf<RTBServiceTypeResultModel.PerbaikanModule>()
    private var vehicleId: Int? = null
    private var jenisServiceId: Int? = null
    private var complaint: String? = null
    private var modelVariantSubs: String? = null
    private var noWhatsapp: String? = null

    private var isPackageEnable: Int = 0

    /**
     * Creates every lateinit adapter and wires the spinner listeners. Reading any of these
     * adapters before this runs throws UninitializedPropertyAccessException.
     */
    fun setUpAdapter() {
        rvAccessoryAdapter = AccessoryAdapter2()
        rvMultiAccessorySelected.apply {
            layoutManager = LinearLayoutManager(this@RealTimeServiceBookingAddActivity)
            adapter = rvAccessoryAdapter
        }

        // Inisialisasi adapter rekomendasi
        rvRecommendationAdapter = ServiceTypeAdapter2()
        rvMultiRecommendationSelected.apply {
            layoutManager = LinearLayoutManager(this@RealTimeServiceBookingAddActivity)
            adapter = rvRecommendationAdapter
        }
        setupAccessorySelection()
        setupRecommendationSelection()


        managedServiceAdapter = ArrayAdapter<String?>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        // Index 0 is the placeholder that the selection listener treats as "nothing chosen".
        managedServiceAdapter.addAll(
            "Preferensi Service / Service Preference*",
            "Kendaraan Ditunggu / Waiting Vehicle",
            "Kendaraan Ditinggal / Drop Off Vehicle"
        )
        serviceTypeCombineAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        setUpAdapterCombine()
        spinnerSelectManageService.adapter = managedServiceAdapter

        // Highlights the "*" in each label, which marks the field as required.
        tv_placeholder_manage_service.highlightTextHintLinks("*")
        tv_placeholder_spinnerSelectVehicle.highlightTextHintLinks("*")
        tv_placeholder_spinnerSelectServiceType.highlightTextHintLinks("*")


        // Tapping the hint label opens the spinner underneath. SafeClick throttles repeated taps.
        tv_placeholder_manage_service.setOnClickListener(object : SafeClick() {
            override fun onThrottledClick(v: View?) {
                spinnerSelectManageService.performClick()

            }
        })

        tv_placeholder_spinnerSelectServiceType.setOnClickListener(object : SafeClick() {
            override fun onThrottledClick(v: View?) {
                spinnerSelectServiceType.performClick()
            }
        })

        tv_placeholder_spinnerSelectVehicle.setOnClickListener(object : SafeClick() {
            override fun onThrottledClick(v: View?) {
                Logger2.log("CLICK")
                spinnerSelectCar.performClick()
            }
        })

        spinnerSelectManageService.onSpinnerItemSelected { pos, name ->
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
            // This stores the selected label, including the placeholder text when position 0 is
            // chosen.
            complaint = name

            // Position 0 is the placeholder, so the hint label shows only while nothing real is
            // chosen. The spinner itself stays visible either way.
            if (pos != 0) {

                tv_placeholder_manage_service.isVisible = false
                spinnerSelectManageService.isVisible = true

            } else {
                tv_placeholder_manage_service.isVisible = true
                spinnerSelectManageService.isVisible = true

            }

        }
        vehicleAdapter = ArrayAdapter<VehicleModel.Data>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        serviceModuleAdapter = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceModule>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        serviceDistanceAdapter = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceList>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        repairModuleAdapter = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.PerbaikanModule>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        serviceTypeAdp = ArrayAdapter<id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel.SubsModel?>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)

        spinnerSelectCar.adapter = vehicleAdapter

        spinnerSelectCar.onSpinnerItemSelected { position, label ->
            Logger2.log("### position $position || $label")
            if (position != 0) {
                tv_placeholder_spinnerSelectVehicle.isVisible = false
                spinnerSelectCar.isVisible = true
                // A null plate number is sent as an empty string.
                rtbBookingViewModel.checkPlateNumber(
                    vehicleAdapter.getItem(position)?.plate_number ?: ""
                )
            } else {
                tv_placeholder_spinnerSelectVehicle.isVisible = true
                spinnerSelectCar.isVisible = true
            }

            // Falls back to 0 when the item or its id is null, and the check below sends the
            // vehicle requests only for a non-zero id.
            vehicleId = vehicleAdapter.getItem(position)?.vehicle_id ?: 0
            // Clears everything that depends on the previous vehicle so stale service types,
            // recommendations and accessories are not shown while the new requests load.
            serviceModuleAdapter.clear()
            serviceModuleList.clear()
            recommendationList.clear()
            serviceModuleList.clear()
            rvRecommendationAdapter.submitList(emptyList())
            rvAccessoryAdapter.submitList(emptyList())
            containerFrameDistance.visibility = View.GONE
            containerFrameImage.visibility = View.GONE
            // Re-adds the placeholder at index 0 after the clear, so position 0 of the service
            // type spinner is always the placeholder.
            serviceModuleAdapter.add(
                id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceModule(
                    "Pilih Jenis Service / Choose Service Type*"
                )
            )
            refreshServiceTypes()


            if (vehicleId != 0) {
                // The accessory, recommendation and service type requests all share this one
                // module, built from the vehicle id and an empty second argument.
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

            onSpinnerItemSelected { position, label ->
                Logger2.log("cek selected service = $label")
                // Same placeholder rule as the other spinners: the hint label is hidden once a
                // real service type is chosen.
                if (position != 0) {
                    tv_placeholder_spinnerSelectServiceType.isVisible = false
                    spinnerSelectServiceType.isVisible = true
                } else {
                    tv_placeholder_spinnerSelectServiceType.isVisible = true
                    spinnerSelectServiceType.isVisible = true

                }


                val item = serviceModuleAdapter.getItem(position)
                item?.let {


                    // The distance list is rebuilt for every service type choice, so the old
                    // entries are dropped and the selection is reset before the refill.
                    serviceDistanceAdapter.clear()
                    spinnerSelectJarak.setSelection(0)

                    repairModuleAdapter.clear()
                    repairModuleList.clear()
                    // When perbaikan is null, the repair adapter and list stay empty after the
                    // clear above.
                    val perbaikanList = it.perbaikan
                    perbaikanList?.let { perbaikan ->
                        Logger2.debug("selecte Perbaikan umum = $perbaikan")
                        repairModuleAdapter.addAll(perbaikan)
                        repairModuleList.addAll(perbaikan)
                    }

                    // The first real service type (position 1) passes null; every other position,
                    // including the placeholder, passes an empty string.
                    setSelectedLocation(if (position == 1) null else "")
                    // The placeholder entry has id 0 and is always at index 0, ahead of the real
                    // distances.
                    serviceDistanceAdapter.add(
                        id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.ServiceList(
                            0,
                            "",
                            "",
                            "",
                            "Jarak Service / Service Distance *",
                            ""
                        )
                    )
                    // This is 0 when the intent has no "service_type_id" extra. If no distance
                    // matches the id, the index is null and the spinner stays on the placeholder.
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
                    // With no distances, the odometer section is hidden and loading is cleared
                    // here. Otherwise the dealer list is refreshed.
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

                // This runs on every selection, including the placeholder and a null item.
                refreshServiceTypes()

            }
        }

        tv_placeholder_spinnerSelectJarak.highlightTextHintLinks("*")
        tv_placeholder_spinnerSelectJarak.setOnClickListener(object : SafeClick() {
            override fun onThrottledClick(v: View?) {
                spinnerSelectJarak.performClick()
            }
        })

        // Loading is switched on for every distance selection, including the placeholder. In this
        // method it is switched off only in the no-distance branch above.
        spinnerSelectJarak.onSpinnerItemSelected { pos, _ ->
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

}
