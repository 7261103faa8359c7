/*
 * Shows a roadside-help screen: a map centred on the device's current position with its
 * reverse-geocoded address, plus buttons to call a fixed number, share the current location as an
 * emergency post, and open an emergency form. On view creation it attaches the map, checks GPS and
 * asks for location and call permissions; only when that request finishes does requestLocation
 * fetch one fix and place a marker. The share and form actions run only while GPS is on, and
 * sharing also passes through the view model's eligibility check, whose resulting state drives the
 * login or profile-completion dialogs. Location and geocoding requests are stopped in onPause, and
 * analytics events are logged at each step.
 */
package unnamed

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CALL_PHONE
import android.content.Context.LOCATION_SERVICE
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyModel
import io.nlopez.smartlocation.SmartLocation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class BengkelSiagaFragment : BaseVmFragment<BengkelSiagaViewModel>() {
    /**
     * Created once per fragment instance and reused. requestLocation calls getMapAsync on it, so
     * it must already be attached by addMapFragment.
     */
    private val mapFragment = SupportMapFragment.newInstance()
    /**
     * Scoped to this fragment through Koin, and handed to the base class through the viewModel
     * override below.
     */
    private val bengkelViewModel: BengkelSiagaViewModel by viewModel()
    /**
     * Scoped to the host activity, so other fragments of the same activity see the same instance.
     * Here it supplies isLoading and getVehicle2.
     */
    private val sharedViewModel: ContactViewModel by sharedViewModel()

    /**
     * Opens the login deep link, passing true as the helper's extra flag, and then finishes the
     * host activity.
     */
    override fun onAction() {
        NavigationHelper.openUrl(this, "exampleapp://login", true)
        activity?.finish()
    }

    override val viewModel: BengkelSiagaViewModel
        get() = bengkelViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bengkel_siaga, container, false)
    }

    override fun onPause() {
        // Stops the one-shot fix started in requestMapLocation and the reverse geocoding started
        // in onLocationReceived, so their callbacks do not reach a paused fragment.
        SmartLocation.with(context).location().stop()
        SmartLocation.with(context).geocoding().stop()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters. The map must be added before requestPermissions can finish and call
        // requestLocation, which needs mapFragment to be attached.
        super.onViewCreated(view, savedInstanceState)
        screenTracking("page_bengkel24jam")
        addMapFragment()
        initGoogleAnalytics(requireContext())
        checkGpsEnabled()
        requestPermissions()
        handleButtonsClick()
        observeViewModel()
        showProgress("Mengirim")
        // Posting defers the first page event until after the current layout pass. No fix exists
        // yet, so it is sent with null coordinates.
        view.post {
            trackBengkelLocation()
        }
        setupViews()
    }

    private fun addMapFragment() {
        // The isAdded guard stops the same SupportMapFragment instance from being added twice when
        // the view is recreated but the fragment instance is kept.
        if (!mapFragment.isAdded) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.map_container, mapFragment)
                setReorderingAllowed(true)
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * Requests fine location, coarse location and call permissions together. Only the finish
     * callback starts the map location. Cancel only logs an event, and the rationale dialog either
     * retries the request or finishes the activity.
     */
    private fun requestPermissions() {
        activity?.also {
            askPermissions(
                it, arrayOf(
                    ACCESS_FINE_LOCATION,
                    ACCESS_COARSE_LOCATION,
                    CALL_PHONE
                )
            ) {
                setOnCancel {
                    setMoengageLogEvent("Pop Up Tracking") {
                        add("current_page" to "BENGKEL_SIAGA")
                        add("user_access" to "SHOW_USER_ADDRESS")
                        add("show_reason" to "CONFIRM_PERMISSION_USE_LOCATION_CALL")
                    }
                }
                setOnFinish { requestLocation() }
                setOnRequest { request ->
                    requireActivity().alert {
                        setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                        setNegativeButton(android.R.string.yes) {
                            request.retry()
                        }
                        setPositiveButton(android.R.string.no) {
                            requireActivity().finish()
                        }
                    }.show()
                }
                setOnGranted {
                    requireActivity().alert {
                        setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                        setNegativeButton(android.R.string.ok) {
                            it.dismiss()
                            activity?.onBackPressed()
                        }
                    }.show()
                }
            }
        }
    }

    private fun handleButtonsClick() {
        // Both formatters are created once and captured by the share listener. They produce a
        // zero-padded day-month-four-digit-year date and a 24-hour hour:minute time, in the
        // device's default locale.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        requireView().findViewById<Button>(R.id.bs_call_us).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // Dialing does not happen here. It runs only in requestCallPermission's finish
                // callback, after the CALL_PHONE request completes.
                requestCallPermission("08001234567")
            }
        })

        requireView().findViewById<Button>(R.id.bs_share).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // The share flow runs in this order: GPS check, then the view model's eligibility
                // check inside a coroutine, then a confirmation dialog. If any earlier step fails,
                // the dialog is never shown.
                checkGpsEnabled {
                    launch {
                        viewModel.runIfEligible {
                            requireActivity().alert {
                                message = getString(R.string.message_share_location)
                                setNegativeButton(android.R.string.yes) {
                                    // The cached last fix can be null, for example before any fix
                                    // has been received. Analytics then gets null coordinates,
                                    // while the post below sends "0" for both.
                                    val currentLocation = SmartLocation.with(context).location().getLastLocation()
                                    shareLocation(currentLocation?.latitude, currentLocation?.longitude)
                                    val lat = currentLocation?.latitude?.toString() ?: "0"
                                    val lng = currentLocation?.longitude?.toString() ?: "0"
                                    val formattedAppointmentDate = sdf.format(Calendar.getInstance().time)
                                    val formattedTime = timeFormat.format(Calendar.getInstance().time)

                                    // The arguments are positional: latitude, longitude, the
                                    // current date, the current time, three nulls, an empty string
                                    // and "apps". The date and time come from two separate
                                    // Calendar reads.
                                    val postData = PostEmergencyModel(
                                        lat,
                                        lng,
                                        formattedAppointmentDate,
                                        formattedTime,
                                        null,
                                        null,
                                        null,
                                        "",
                                        "apps"
                                    )
                                    // Launched on the fragment's scope, not on the enclosing coroutine
                                    this@BengkelSiagaFragment.launch {
                                        viewModel.submitForm(postData)
                                    }
                                    // Logged as soon as the submit coroutine is launched, not
                                    // after submitForm completes, so the event is recorded even if
                                    // the submission fails.
                                    logEvent("page_bengkel24jam", bundleOf("track" to "button_share_loc"))
                                }
                                setPositiveButton(android.R.string.no) {
                                    setMoengageLogEvent("Share Location Cancel") {
                                        add("current_page" to "24 Jam Bengkel Siaga")
                                    }
                                    setTdLogEvent("t107042_mymitsubishiapp_sharelocationcancel"){
                                        add("current_page" to "24 Jam Bengkel Siaga")
                                        add("user_id"      to UserSession.instance.userId)
                                    }
                                    it.dismiss()
                                }
                                // Records a bounce event whenever the dialog's dismiss listener
                                // fires.
                                setOnDismissListener {
                                    setTdLogEvent("t107041_mymitsubishiapp_sharelocationbounced") {
                                        add("current_page" to "24 Jam Bengkel Siaga")
                                        add("user_id" to UserSession.instance.userId)
                                    }
                                }
                            }.show()
                        }
                    }
                }
            }
        })

        requireView().findViewById<Button>(R.id.bs_emergency_form).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                logEvent("page_bengkel24jam", bundleOf("track" to "button_emergency_form"))
                // The form button only triggers getVehicle2 on the shared view model. Apart from
                // the isLoading progress indicator, nothing in this fragment observes its result.
                checkGpsEnabled {
                    sharedViewModel.getVehicle2()
                }
            }
        })
    }

    private fun observeViewModel() {
        // Only ProfileIncomplete and Unauthenticated lead to a dialog. Every other state is
        // ignored here.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is BengkelSiagaViewModel.UiState.ProfileIncomplete -> {
                    showCompleteProfileDialog()
                }
                is BengkelSiagaViewModel.UiState.Unauthenticated -> {
                    showLoginRequiredDialog()
                }
                else -> {}
            }
        }
        // The progress indicator mirrors the shared view model's loading flag. Both false and null
        // hide it.
        sharedViewModel.isLoading.observe(viewLifecycleOwner) {
            when (it) {
                true -> showProgress()
                else -> hideProgress()
            }
        }
    }

    /**
     * Logs the pop-up event before showing the dialog. Confirming opens the login deep link
     * without finishing the activity, unlike onAction.
     */
    private fun showLoginRequiredDialog() {
        setMoengageLogEvent("Pop Up Tracking") {
            add("current_page" to "BENGKEL_SIAGA")
            add("user_access" to "SHARE_LOCATION")
            add("show_reason" to "LOGIN_REQUIRED_TO_ACCESS_FEATURES")
        }
        requireActivity().alert {
            message = getString(R.string.message_login_required)
            setNegativeButton(android.R.string.yes) {
                NavigationHelper.openUrl(this@BengkelSiagaFragment, "exampleapp://login")
            }
            setPositiveButton(android.R.string.cancel) { dialogInterface -> dialogInterface.dismiss() }
        }.show()
    }

    /**
     * Logs the pop-up event, then offers to open the edit-profile deep link. Declining only closes
     * the dialog.
     */
    private fun showCompleteProfileDialog() {
        setMoengageLogEvent("Pop Up Tracking") {
            add("current_page" to "BENGKEL_SIAGA")
            add("user_access" to "EMERGENCY_FORM")
            add("show_reason" to "NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES")
        }
        requireActivity().alert {
            setMessage("Profile Anda belum lengkap, lengkapi sekarang?")
            setNegativeButton(android.R.string.yes) {
                NavigationHelper.openUrl(this@BengkelSiagaFragment, "exampleapp://editprofile")
            }
            setPositiveButton(android.R.string.no) { dialogInterface -> dialogInterface.dismiss() }
        }.show()
    }

    private fun setupViews() {

    }

    /**
     * On finish, it logs the call events, opens the dialer with the given number, and then reports
     * the call through the view model in a coroutine. The dialer opens whether or not that report
     * succeeds.
     */
    private fun requestCallPermission(phone: String) {
        activity?.also {
            askPermissions(
                it, arrayOf(CALL_PHONE)
            ) {
                setOnFinish {
                    logEvent("page_bengkel24jam", bundleOf("track" to "button_call_us"))
                    trackCallUs()
                    NavigationHelper.dialNumber(this@BengkelSiagaFragment, phone)
                    launch {
                        viewModel.submitEmergencyCall()
                    }
                }
                setOnRequest { request ->
                    requireActivity().alert {
                        setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                        setNegativeButton(android.R.string.yes) {
                            request.retry()
                        }
                        setPositiveButton(android.R.string.no) {
                            requireActivity().finish()
                        }
                    }.show()
                }
                setOnGranted {
                    requireActivity().alert {
                        setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                        setNegativeButton(android.R.string.ok) {
                            it.dismiss()
                            activity?.onBackPressed()
                        }
                    }.show()
                }
            }
        }
    }
    /**
     * The default nulls serve the first page event from onViewCreated. onLocationReceived calls
     * this again with real coordinates, so one visit can log this event twice.
     */
    private fun trackBengkelLocation(lat: Double? = null, lng: Double? = null) {
        setMoengageLogEvent("24 Jam Bengkel Siaga") {
            add("current_page" to "24 Jam Bengkel Siaga")
            add("user_latitude" to lat)
            add("user_longitude" to lng)
        }
        setTdLogEvent("t107039_mymitsubishiapp_24jambengkelsiaga") {
            add("current_page" to "24 Jam Bengkel Siaga")
            add("user_id" to UserSession.instance.userId)
        }
    }
    private fun trackCallUs() {
        setMoengageLogEvent("Call Us") {
            add("current_page" to "24 Jam Bengkel Siaga")
        }
    }
    /**
     * Passes the nullable coordinates through unchanged, so a missing fix is logged as null rather
     * than as the "0" used in the post.
     */
    private fun shareLocation(lat: Double?, lng: Double?) {
        setMoengageLogEvent("Share Location") {
            add("current_page" to "24 Jam Bengkel Siaga")
            add("user_latitude" to lat)
            add("user_longitude" to lng)
        }
        setTdLogEvent("t107040_mymitsubishiapp_sharelocation") {
            add("current_page" to "24 Jam Bengkel Siaga")
            add("user_id" to UserSession.instance.userId)
            add("user_latitude" to lat)
            add("user_longitude" to lng)
        }
    }
    /**
     * When GPS is off, it shows a prompt to open location settings and drops fn, so the user must
     * tap the action again after returning. When called with no fn, as from onViewCreated, it only
     * prompts.
     */
    private fun checkGpsEnabled(fn: (() -> Unit)? = null) {
        val manager = context?.getSystemService(LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requireActivity().alert {
                setMessage("Your GPS seems to be disabled, do you want to enable it?")
                setNegativeButton(android.R.string.yes) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                setPositiveButton(android.R.string.no) { dialogInterface -> dialogInterface.dismiss() }
            }.show()
        } else {
            fn?.invoke()
        }
    }

    /**
     * FOR LOCATION PURPOSE ONLY
     */

    private fun requestLocation() {
        // The callback runs once the map is ready, which can be after the permission callback has
        // returned.
        mapFragment.getMapAsync { map -> requestMapLocation(map) }
    }

    private fun requestMapLocation(map: GoogleMap) {
        // The try covers only starting the request. Exceptions thrown later inside the location
        // callback are not caught here.
        try {
            // oneFix delivers a single location update and then stops listening.
            SmartLocation.with(context)
                .location()
                .oneFix()
                .start { location -> onLocationReceived(map, location) }
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.tv_address).text = "Lokasi tidak ditemukan"
            Logger2.error(e)
        }
    }

    private fun onLocationReceived(map: GoogleMap, location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        // Sends the page event a second time, now with the received coordinates.
        trackBengkelLocation(location.latitude, location.longitude)
        map.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_location)))
        // Jumps straight to zoom 15 at the fix, then animates to zoom 16.8 over 2000 ms, so the
        // user sees a short zoom-in.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        map.animateCamera(CameraUpdateFactory.zoomTo(16.8f), 2000, null)
        try {
            // Shows only the first address line of the first result. A null or empty result leaves
            // the address text unchanged, and exceptions thrown while starting the lookup set the
            // fallback text.
            SmartLocation.with(context).geocoding().reverse(location) { _, addresses: List<Address>? ->
                if (addresses != null && addresses.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_address).text = addresses[0].getAddressLine(0)
                }
            }
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.tv_address).text = "Lokasi tidak ditemukan"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The fully qualified class name, here "unnamed.BengkelSiagaFragment".
         */
        val TAG: String = BengkelSiagaFragment::class.java.name
        /**
         * Returns a new instance typed as BaseFragment, with no arguments bundle set.
         */
        fun createFragment(): BaseFragment {
            return BengkelSiagaFragment()
        }
    }
}
