/*
 * Shows one vehicle's details in a dialog and sends the user on to related screens. On view
 * creation it registers observers on a VehicleViewModel shared through Koin, wires the button
 * listeners, and posts an analytics event. When vehicleDetail emits, bindVehicleData fills the
 * text views, copies vin, brand, year, id and booklet URL into fields that the click handlers read
 * later, and picks which sections show from the warranty status. The service booklet button asks
 * the view model for booklets, and the serviceBookletState observer opens the preview. A granted
 * storage permission leads through checkAndDownload to downloadBookletFile.
 */
package unnamed

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehiclePreviewServiceBookletActivity
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.view.UserManualKatalogActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehiclePdiPktActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VehicleDataFragment : DialogFragmentType() {

    /**
     * These fields are written only by bindVehicleData, so a click before the first vehicleDetail
     * emission sends them as null.
     */
    var vin: String? = null
    var brandName: String? = null
    var carYear: String? = null
    var vehicleId: String? = null
    /**
     * An empty string means there is no booklet to download, and checkAndDownload tests for
     * exactly that.
     */
    var bookletUrl: String = ""

    /**
     * sharedViewModel takes the instance scoped to the host activity, so other fragments in the
     * same activity observe and change the same state.
     */
    private val viewModel: VehicleViewModel by sharedViewModel()

    companion object {
        // The bundle is attached as the fragment's arguments just as given, and a null bundle
        // leaves the arguments unset.
        fun newInstance(bundle: Bundle?): DialogFragmentType = VehicleDataFragment().apply {
            arguments = bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.my_vehicle_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers and listeners are set up before the posted call, and view.post delays
        // refreshVehicleData until the current main-thread work, including this callback, has
        // finished.
        observeViewModel()
        setupClickListeners()
        // refreshVehicleData only sends an analytics event and does not request vehicle data.
        view.post { refreshVehicleData() }
    }

    fun observeViewModel() {
        // LiveData delivers only while viewLifecycleOwner is at least started, so requireView()
        // has a view inside these branches.
        viewModel.serviceBookletState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is VehicleViewModel.ServiceBookletState.Loading -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_vehicle).visibility =
                        View.VISIBLE
                }

                is VehicleViewModel.ServiceBookletState.Success -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_vehicle).visibility =
                        View.GONE

                    // Only the first booklet in the list is used, and an empty Success list shows
                    // a message instead.
                    if (state.data.isEmpty()) {
                        Toast.makeText(requireActivity(), "File not available", Toast.LENGTH_SHORT).show()
                        return@observe
                    }
                    // brandName and carYear may still be null here if no vehicle detail has been
                    // bound yet.
                    val params = arrayOf(
                        "url_booklet" to state.data[0].file_url,
                        "serviceBookletId" to state.data[0].id,
                        "vehicle_name" to brandName,
                        "vehicle_year" to carYear
                    )

                    // The spread operator passes the array of pairs as the varargs of
                    // IntentHelper.start.
                    IntentHelper.start(
                        requireActivity(),
                        VehiclePreviewServiceBookletActivity::class.java,
                        *params
                    )
                }

                is VehicleViewModel.ServiceBookletState.Error -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_vehicle).visibility =
                        View.GONE
                    showError(state.data)
                }
            }
        }

        // Each emitted vehicle detail is handed to bindVehicleData, which redraws the whole
        // screen.
        viewModel.vehicleDetail.observe(viewLifecycleOwner, ::bindVehicleData)

        // A true value means loading the vehicle data failed
        viewModel.failureEventData.observe(viewLifecycleOwner, ::onLoadingChanged)
    }

    fun setupClickListeners() {
        // active_warranty comes from the status text currently on screen, not from the model, so
        // it is true only when bindVehicleData wrote exactly "Aktif" or "Proses"; a status shown
        // as "-" gives false.
        requireView().findViewById<Button>(R.id.btn_check_pdi)
            .setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                startActivity(
                    IntentHelper.createIntent(
                        requireActivity(),
                        VehiclePdiPktActivity::class.java
                    )
                        .putExtra("type", "PDI")
                        .putExtra("vin", vin)
                        .putExtra(
                            "active_warranty",
                            requireView().findViewById<TextView>(R.id.wc_status_tv).text
                                .toString() == "Aktif" || requireView().findViewById<TextView>(R.id.wc_status_tv).text
                                .toString() == "Proses"
                        )
                )
            }
        })

        // This listener sends the same type, vin and active_warranty extras as btn_check_pdi.
        requireView().findViewById<Button>(R.id.btn_pdi)
            .setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                startActivity(
                    IntentHelper.createIntent(
                        requireActivity(),
                        VehiclePdiPktActivity::class.java
                    )
                        .putExtra("type", "PDI")
                        .putExtra("vin", vin)
                        .putExtra(
                            "active_warranty",
                            requireView().findViewById<TextView>(R.id.wc_status_tv).text
                                .toString() == "Aktif" || requireView().findViewById<TextView>(R.id.wc_status_tv).text
                                .toString() == "Proses"
                        )
                )
            }
        })

        // This listener differs from the PDI ones only in sending "PKT" as the type.
        requireView().findViewById<Button>(R.id.btn_pkt)
            .setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                startActivity(
                    IntentHelper.createIntent(
                        requireActivity(),
                        VehiclePdiPktActivity::class.java
                    )
                        .putExtra("type", "PKT")
                        .putExtra("vin", vin)
                        .putExtra(
                            "active_warranty",
                            requireView().findViewById<TextView>(R.id.wc_status_tv).text
                                .toString() == "Aktif" || requireView().findViewById<TextView>(R.id.wc_status_tv).text
                                .toString() == "Proses"
                        )
                )
            }
        })

        // The three extras come from the last bound vehicle and may be null.
        requireView().findViewById<Button>(R.id.vehicle_data_btn_download)
            .setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                IntentHelper.start(
                    requireActivity(),
                    UserManualKatalogActivity::class.java,
                    "vin" to vin,
                    "BRAND_NAME" to brandName,
                    "CAR_YEAR" to carYear
                )
            }
        })

        requireView().findViewById<Button>(R.id.vehicle_data_btn_service_booklet)
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    // For example, carYear "2019" becomes 2019 and starts a request, while null or
                    // a non-numeric year does nothing at all.
                    carYear?.toIntOrNull()?.let {
                        // The fragment itself serves as the coroutine scope here, which lets the
                        // suspend call run from a click.
                        this@VehicleDataFragment.launch {
                            // A carYear that is not a number sends no request. A null
                            // brandName or vin is passed on as the text "null".
                            viewModel.loadServiceBooklet(it, brandName.toString(), vin.toString())
                        }
                    }
                }
            })

        requireView().findViewById<Button>(R.id.vehicle_data_btn_service_booking)
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    // After any binding vehicleId is never null, because bindVehicleData turns a
                    // missing vehicle_id into "0"; the link then carries vehicle_id=0.
                    if (vehicleId != null) {
                        NavigationHelper.openUrl(this@VehicleDataFragment, "sellara://selectservicebooking?vehicle_id=$vehicleId")
                        return
                    }
                    NavigationHelper.openUrl(this@VehicleDataFragment, "sellara://selectservicebooking")
                }
            })
    }

    /**
     * This is reached from onRequestPermissionsResult once storage access is granted.
     */
    fun checkAndDownload() {
        if (bookletUrl.isNotEmpty()) {
            downloadBookletFile()
        } else {
            Toast.makeText(requireActivity(), "File not available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindVehicleData(data: VehicleDetailModel.Data) {
        Logger2.log(data.toString())
        // Every delivered vehicle detail counts as a successful load for analytics, including
        // repeated emissions.
        logDataLoadEvent(true)

        requireView().findViewById<TextView>(R.id.wc_brand_tv).text =
            StringUtils.orDash(data.brand_name)
        requireView().findViewById<TextView>(R.id.wc_varian_tv).text =
            StringUtils.orDash(data.varian_type)
        requireView().findViewById<TextView>(R.id.wc_license_number_tv).text =
            StringUtils.orDash(data.plate_number)
        requireView().findViewById<TextView>(R.id.wc_color_tv).text =
            StringUtils.orDash(data.color)
        requireView().findViewById<TextView>(R.id.wc_vin_tv).text =
            StringUtils.orDash(data.vehicle_chassis)
        requireView().findViewById<TextView>(R.id.wc_year_tv).text =
            StringUtils.orDash(data.vehicle_year)
        requireView().findViewById<TextView>(R.id.wc_smart_package_tv).text =
            StringUtils.orDash(data.smart_package?.type)
        requireView().findViewById<TextView>(R.id.wc_smart_package_duration_tv).text =
            StringUtils.orDash(data.smart_package?.duration)
        requireView().findViewById<TextView>(R.id.wc_smart_package_expiry_date_tv).text =
            StringUtils.orDash(data.smart_package?.expired)
        requireView().findViewById<TextView>(R.id.wc_status_tv).text =
            StringUtils.orDash(data.warranty?.status)
        requireView().findViewById<TextView>(R.id.wc_start_date_tv).text =
            StringUtils.orDash(data.warranty?.start_date)
        requireView().findViewById<TextView>(R.id.wc_end_date_tv).text =
            StringUtils.orDash(data.warranty?.end_date)
        requireView().findViewById<TextView>(R.id.wc_salesman_name_tv).text =
            StringUtils.orDash(data.warranty?.salesman_name)

        // The fields are copied after the text views are filled, and the click handlers above read
        // them later.
        vehicleId = (data.vehicle_id ?: 0).toString()
        // toString() on a null booklet_url yields the text "null", which is not empty, so
        // checkAndDownload treats it as a URL.
        bookletUrl = data.booklet_url.toString()
        vin = data.vehicle_chassis
        brandName = data.brand_name
        carYear = data.vehicle_year

        // The STNK expiry date is read as yyyy-MM-dd and shown as dd-MM-yyyy. An empty date, a
        // date that does not parse, or a failed format each shows "-".
        requireView().findViewById<TextView>(R.id.wc_license_date_tv).text =
            if (data.stnk_expiry_date.orEmpty().isNotEmpty()) {
                val calendar = DateUtils.parseCalendar(data.stnk_expiry_date, "yyyy-MM-dd")

                if (calendar != null) {
                    DateUtils.formatCalendar(calendar, "dd-MM-yyyy") ?: "-"
                } else {
                    "-"
                }
            } else {
                "-"
            }

        // The warranty status decides which sections and buttons are shown
        when {
            // A null or empty warranty status hides the whole warranty block and the PDI check
            // button but keeps the booklet download container visible.
            data.warranty?.status.orEmpty().isEmpty() -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_warranty_info).toHidden()
                requireView().findViewById<Button>(R.id.btn_check_pdi).toHidden()
                requireView().findViewById<ConstraintLayout>(R.id.containerBookDownload).toVisible()
            }

            else -> {
                // Only the exact strings "Tidak Aktif", "Aktif" and "Proses" have their own
                // branches, and matching is case-sensitive.
                when (data.warranty?.status) {
                    "Tidak Aktif" -> {
                        requireView().findViewById<TextView>(R.id.wc_status_tv)
                            .setTextColor(ContextCompat.getColor(activity!!, R.color.fontColor_3))
                        requireView().findViewById<LinearLayout>(R.id.container_button)
                            .toVisible()
                        requireView().findViewById<ConstraintLayout>(R.id.containerBookDownload)
                            .toHidden()
                        requireView().findViewById<Button>(R.id.btn_pdi)
                            .toHidden()
                        requireView().findViewById<Button>(R.id.btn_pkt)
                            .toHidden()
                    }

                    "Aktif", "Proses" -> {
                        // "Aktif" and "Proses" share one branch, the same pair that the PDI and
                        // PKT listeners treat as an active warranty.
                        requireView().findViewById<TextView>(R.id.wc_status_tv)
                            .setTextColor(ContextCompat.getColor(activity!!, R.color.fontColor_1))
                        requireView().findViewById<LinearLayout>(R.id.container_button)
                            .toHidden()
                        requireView().findViewById<ConstraintLayout>(R.id.containerBookDownload)
                            .toVisible()
                        requireView().findViewById<Button>(R.id.btn_pdi)
                            .toVisible()
                        requireView().findViewById<Button>(R.id.btn_pkt)
                            .toVisible()
                    }

                    else -> {
                        // Any other non-empty status is handled like "Tidak Aktif" except for the
                        // status text color.
                        requireView().findViewById<TextView>(R.id.wc_status_tv)
                            .setTextColor(ContextCompat.getColor(activity!!, R.color.fontColor_4))
                        requireView().findViewById<LinearLayout>(R.id.container_button)
                            .toVisible()
                        requireView().findViewById<ConstraintLayout>(R.id.containerBookDownload)
                            .toHidden()
                        requireView().findViewById<Button>(R.id.btn_pdi)
                            .toHidden()
                        requireView().findViewById<Button>(R.id.btn_pkt)
                            .toHidden()
                    }
                }
            }
        }
    }

    /**
     * Despite the parameter name, true comes from failureEventData and is logged as a failed load;
     * false is ignored.
     */
    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) logDataLoadEvent(false)
    }

    fun refreshVehicleData() {
        // The builder block adds key-value pairs to the event; the user id is read from
        // UserSession when the event is sent.
        logTdEvent("t107026_mymitsubishiapp_myvehicledata") {
            add("current_page" to "My Vehicle")
            add("user_id" to UserSession.userId)
        }
    }

    fun logDataLoadEvent(isSuccess: Boolean) {
        // success_status is true from bindVehicleData and false from onLoadingChanged.
        logMoengageEvent("My Vehicle Data") {
            add("current_page" to "My Vehicle")
            add("success_status" to isSuccess)
        }
    }

    /**
     * This request code is matched in onRequestPermissionsResult to tell the storage permission
     * result apart from others.
     */
    val storagePermissionRequestCode = 100

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            storagePermissionRequestCode -> {
                // Only the first grant result is checked. An empty array, which Android returns
                // when the request is cancelled, counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAndDownload()
                } else {
                    Toast.makeText(requireActivity(), "Need access to download the file", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // The base class is called after this fragment's own handling, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun downloadBookletFile() {
        // The local copy reads the field once, so the value shown in the toast flow and the one
        // passed to the view model are the same even if a new binding arrives.
        val bookletUrl = bookletUrl
        Toast.makeText(requireActivity(), "Downloading file . . .", Toast.LENGTH_SHORT).show()
        // The view model does the download; this method only shows the toast and passes the URL
        // and context.
        viewModel.downloadFileToStorage(bookletUrl, requireContext())
    }

    /**
     * LiveData observers registered with viewLifecycleOwner are removed by the framework as the
     * view lifecycle ends, so no cleanup is done here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
