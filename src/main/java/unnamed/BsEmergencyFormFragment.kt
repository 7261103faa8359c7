/*
 * Runs an emergency assistance form: a map centred on the device's position, a spinner of the
 * user's vehicles, and title and description fields, which are sent to the view model as a
 * PostEmergencyModel. onViewCreated sets things up in order: it attaches the map, fetches the auth
 * token, asks for location permission (whose onFinish calls initMap), wires the views in
 * eventClick, then observes the view models. eventClick must run before observeState because the
 * vehicle observer fills adapterVehicle, a lateinit created in eventClick. Two fields carry state
 * across steps: address, written by reverse geocoding in initMap and read on submit, and
 * showLoading, cleared after five seconds and read in onPause.
 */
package unnamed

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.commit
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import io.nlopez.smartlocation.SmartLocation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BsEmergencyFormFragment : BaseVmFragment<BengkelSiagaViewModel>() {
    /**
     * Filled by the vehicles observer; index 0 always holds a placeholder, so real vehicles start
     * at index 1.
     */
    private lateinit var adapterVehicle: ArrayAdapter<VehicleModel.Data>
    override val viewModel : BengkelSiagaViewModel by viewModel()
    private val siagaViewModel : ContactViewModel by viewModel()
    /**
     * Created once with the fragment; addMapFragment checks isAdded so this one instance is not
     * added twice.
     */
    private val mapFragment = SupportMapFragment.newInstance()
    /**
     * Written asynchronously by reverse geocoding; it stays null if submit happens before
     * geocoding returns, and becomes an empty string when no address is found.
     */
    private var address: String? = null
    /**
     * True for the first five seconds; onPause logs the cancel event only while it is still true.
     */
    private var showLoading = true

    /** The session-expired dialog's action: the same as an unauthorised answer (log in again). */
    override fun onAction() = onUnauthorized()

    /**
     * Opens the login link with the extra flag set, then recreates the host activity.
     */
    override fun onUnauthorized() {
        openUrl(
            "sellara://login",
            true
        )
        activity?.recreate()
    }

    /**
     * Shown for the Unauthenticated state; one button opens the login link and the other only
     * dismisses.
     */
    private fun showLoginDialog() {
        alert(requireActivity()) {
            setIconRes(R.mipmap.ic_launcher)
            setNegativeButton(android.R.string.yes) {
                openUrl("sellara://login")
            }
            setPositiveButton(android.R.string.cancel ) {
                it.dismiss()
            }
        }.show()
    }

    /**
     * Five seconds after onViewCreated, pausing stops counting as a cancel, because this clears
     * the flag inside a launched coroutine.
     */
    private fun bounceCounter() {
        launch {
            delay(5_000)
            showLoading = false
        }
    }

    /**
     * addToBackStack means the first back press reverses this replace before it leaves the
     * fragment.
     */
    private fun addMapFragment() {
        if (!mapFragment.isAdded) {
            childFragmentManager.commit {
                replace(R.id.bs_ef_map, mapFragment)
                setReorderingAllowed(true)
                addToBackStack(null)
            }
        }
    }

    /**
     * Asks for both fine and coarse location; onFinish calls initMap. In the rationale dialog, one
     * button proceeds with the request and the other finishes the whole activity.
     */
    private fun requestLocationPermissions() {
        activity?.askPermissions(
            permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        ) {
            onFinish = { initMap() }

            onRequest = {
                alert(requireActivity()) {
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setNegativeButton(android.R.string.yes) { _ ->
                        it.proceed()
                    }
                    setPositiveButton(android.R.string.no) {
                        requireActivity().finish()
                    }
                }.show()
            }
            onGranted = {
                alert(requireActivity()) {
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setNegativeButton(android.R.string.ok) {
                        it.dismiss()
                        activity?.onBackPressed()
                    }
                }.show()
            }
        }
    }

    private fun showProfileIncompleteDialog() {
        alert(requireActivity()) {
            setMessage("Profile Anda belum lengkap, lengkapi sekarang?")
            setNegativeButton(android.R.string.yes) {
                openUrl("sellara://editprofile")
            }
            setPositiveButton(android.R.string.no) {
                it.dismiss()
            }
        }.show()
    }

    private fun eventClick() {
        // Date Formatter
        val dateFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())

        // Set hint
        requireView().findViewById<EditText>(R.id.bs_ef_problem_title).highlightEditTextHintLinks(
            "*"
        )
        requireView().findViewById<EditText>(R.id.bs_ef_desc).highlightEditTextHintLinks(
            "*"
        )
        requireView().findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicle).highlightTextHintLinks(
            "*"
        )

        // Setup Vehicle Spinner
        adapterVehicle = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectCar).adapter = adapterVehicle

        requireView().findViewById<Spinner>(R.id.spinnerSelectCar).onSpinnerItemSelected { position, name ->
            Logger2.log("### position $position || $name")
            // Position 0 is the placeholder, so the hint label stays visible until a real vehicle
            // is picked; the spinner is visible in both branches.
            if (position != 0) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectCar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicle).visibility = View.GONE
            } else {
                requireView().findViewById<Spinner>(R.id.spinnerSelectCar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicle).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<Button>(R.id.bs_ef_submit).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // With && the description is checked only when the title passes, so at most one
                // field shows its error per click.
                if (requireView().findViewById<EditText>(R.id.bs_ef_problem_title).checkValidation("Tidak boleh kosong") && requireView().findViewById<EditText>(R.id.bs_ef_desc).checkValidation("Tidak boleh kosong")) {
                    // startSubmit runs at once, before the location fix; the request itself is
                    // built only inside the fix callback.
                    viewModel.startSubmit()
                    // Uses a single fix, so the coordinates come from the device's position at
                    // submit time, not from the map marker.
                    SmartLocation.with(context).location().oneFix().start {
                        val lng = it.longitude.toString()
                        val lat = it.latitude.toString()
                        val date = dateFormatter.format(Calendar.getInstance().time)
                        val time = timeFormatter.format(Calendar.getInstance().time)
                        val address = address
                        val phoneNumber = requireView().findViewById<EditText>(R.id.bs_ef_problem_title).text.toString()
                        val comment = requireView().findViewById<EditText>(R.id.bs_ef_desc).text.toString()
                        // The selected position indexes the adapter, placeholder included; a
                        // missing item falls back to vehicle id 0.
                        val item: VehicleModel.Data? = adapterVehicle.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectCar).selectedItemPosition)
                        val vehicle = item?.id ?: 0

                        // Coordinates are sent as strings, taken from Double.toString.
                        val model = PostEmergencyModel(lat,lng,date,time,address,phoneNumber,comment, flag = "apps", user_vehicle_id = vehicle)
                        launch {
                            viewModel.submitFormV2(model)
                        }
                    }
                }
            }
        })
    }

    private fun observeState() {
        viewModel.state.observe(viewLifecycleOwner) {
            // Only these two states trigger a dialog; every other state is ignored here.
            when (it) {
                is BengkelSiagaViewModel.UiState.ProfileIncomplete -> showProfileIncompleteDialog()
                is BengkelSiagaViewModel.UiState.Unauthenticated -> showLoginDialog()
                else -> {}
            }
        }

        // The fetch result arrives through the vehicles LiveData below, not from this call's
        // return.
        launch {
            siagaViewModel.getVehicle2()
        }
        siagaViewModel.vehicles.observe(viewLifecycleOwner) {
            // Clearing first means a repeated emission replaces the list rather than duplicating
            // it. The placeholder is then added again so it stays at index 0, which the spinner's
            // position check relies on.
            adapterVehicle.clear()
            // Placeholder entry shown at position 0
            adapterVehicle.add(
                VehicleModel.Data(
                    null, null, null, null, "Pilih Kendaraan / Choose Vehicle", 0, null, null,
                    null, null, null, null, null, null, "", null,
                    null, null, null, null, null, "", null, null,
                    null, null, null, null, null, null, 0, null
                ))
            adapterVehicle.addAll(
                it)
        }

        // Drives the loading indicator only from the vehicle fetch, not from the form submit.
        siagaViewModel.isLoading.observe(viewLifecycleOwner) {
            if(it) {
                showLoadingIndicator()
            } else {
                hideLoadingIndicator()
            }
        }
    }

    private fun trackScreenView() {
        setMoengageLogEvent("Emergency Form") {
            add("current_page" to "24 Jam Bengkel Siaga")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bs_emergency_form, container, false)
    }

    override fun onPause() {
        // The event is logged before super.onPause, and only within the first five seconds.
        if (showLoading) {
            setMoengageLogEvent("Emergency Form - Cancel") {
                add("current_page" to "24 Jam Bengkel Siaga")
            }
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addPage("page_emergency_form")
        addMapFragment()
        // Get Auth Token
        getAuthToken(requireContext())
        requestLocationPermissions()
        eventClick()
        observeState()
        showProgress("Mengirim")

        // Posting defers the screen-view event until the view is attached and the current message
        // has finished.
        view.post {
            trackScreenView()
        }

        // Start Bounce Counter to track back action
        bounceCounter()
    }

    /**
     * Called once permission handling finishes. Once the map is ready, it takes one location fix,
     * places a marker there, jumps to zoom 15 and animates to 16.8 over 2000 ms. It then
     * reverse-geocodes the same fix to fill address.
     */
    fun initMap() {
        mapFragment?.getMapAsync {
            SmartLocation.with(requireContext()).location().oneFix().start { location ->
                val latLng = LatLng(location.latitude, location.longitude)
                val marker = MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))

                it.addMarker(marker)
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                it.animateCamera(
                    CameraUpdateFactory.zoomTo(16.8f),
                    2_000,
                    null
                )

                val locationProvider = SmartLocation.with(requireContext())

                // The lambda's location parameter shadows the outer fix of the same name; the
                // result is the first address line of the first match, or an empty string when
                // there are no matches.
                locationProvider.geocoding().reverse(location) { location, addresses ->
                    address = if (addresses.isNullOrEmpty()) {
                        ""
                    } else {
                        addresses[0].getAddressLine(0)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Holds the fully qualified class name, usable as a fragment transaction tag.
         */
        val tag = BsEmergencyFormFragment::class.java.name

        fun newInstance(): BaseFragment = BsEmergencyFormFragment()
    }
}
