/*
 * Runs an emergency-assistance screen that shows the user's last known location on a map, lets
 * them call a fixed number, and submits emergency reports through BengkelSiagaViewModel. onCreate
 * checks GPS and asks for location and call permissions, and initMap runs only from that
 * permission flow's finish callback; it fetches a location, places a marker and fills tvAddress by
 * reverse geocoding. The share-location button sends a report with only coordinates, date and
 * time. The form path also sends the typed problem, the description and whatever address text the
 * map step wrote. The view model's loading LiveData drives a progress dialog, and
 * driver-distraction changes raise a warning when keyboard input is restricted.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CALL_PHONE
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.solrelio.weblink.sdk.driverdistraction.DriverDistractionManager
import com.solrelio.weblink.sdk.driverdistraction.EDriverRestrictionLevel
import com.solrelio.weblink.sdk.driverdistraction.EWidgetType
import com.solrelio.weblink.sdk.driverdistraction.IWLDriverDistractionNotification
import com.solrelio.weblink.sdk.driverdistraction.UIRestrictions
import com.solrelio.weblink.sdk.widgets.WLDialog
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BengkelSiagaViewModel
import unnamed.ClickThrottleListener
import unnamed.DriverRestrictionAlert
import unnamed.LastLocationServices as LocationServices
import unnamed.Logger
import unnamed.NavigationUtils
import unnamed.UsbAccessoryActivity
import unnamed.requestPermissions
import unnamed.showProgressDialog
import unnamed.handleViewState
import unnamed.reset
import unnamed.setOnFinish
import unnamed.setOnGranted
import unnamed.setOnRequest

/**
 * Registers itself with DriverDistractionManager in onCreate and unregisters in onDestroy; keep
 * the two calls paired if either moves.
 */
class EmergencyActivity : UsbAccessoryActivity(), IWLDriverDistractionNotification {

    /**
     * Injected lazily by Koin; the same instance backs the state, errorEventData and
     * loadingStateData observers and every submitForm call on this screen.
     */
    val viewModel: BengkelSiagaViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emergency)
        // The dialog context is set before any of the calls below that may show a dialog through
        // WLDialog.showDialog.
        WLDialog.initDialogContext(this)

        // Called without a callback, so here it only offers to open location settings when the GPS
        // provider is off; nothing later waits on the answer.
        ensureGpsEnabled()
        requestLocationPermissions()

        setupToolbar()
        resetForm()
        setupButtons()
        init()
        // Builds the progress dialog and ties it to loadingStateData; the dialog appears only when
        // loading turns true, not at this call.
        showSendingDialog("Mengirim")

        DriverDistractionManager.getInstance().registerNotification(this)
        val currentLevel = DriverDistractionManager.getInstance().currentRestrictionLevel
        // Applying the current level right away makes the warning appear even if keyboard input is
        // already restricted when the screen opens, not only on a later change.
        onRestrictionLevelChanged(currentLevel)
    }

    override fun onDestroy() {
        DriverDistractionManager.getInstance().unregisterNotification(this)
        super.onDestroy()
    }

    /**
     * newLevel is not read; each notification re-checks the edit-widget restrictions, so every
     * change while the keyboard is restricted can show the warning again.
     */
    override fun onRestrictionLevelChanged(newLevel: EDriverRestrictionLevel) {
        if (!isEditingAllowed()) {
            val title = getString(R.string.dialog_id_warning)
            val restrictionMsg = getString(R.string.dialog_id_drive_restriction)
            val defaultMsg = getString(R.string.dialog_id_default)

            DriverRestrictionAlert.showWarning(this, title, restrictionMsg, defaultMsg)
        }
    }

    private fun isEditingAllowed(): Boolean {
        // Editing counts as allowed unless the edit-widget restrictions carry UIR_NO_KEYBOARD. Other
        // flags are ignored here.
        return !DriverDistractionManager.getInstance().getWidgetRestrictions(EWidgetType.WT_EDIT, null)
            .hasRestrictionFlags(UIRestrictions.UIR_NO_KEYBOARD)
    }

    /**
     * Despite the name, CALL_PHONE is requested together with fine and coarse location. Finishing
     * the flow starts the map. The rationale dialog either hands control back through retry or
     * closes the activity. setOnGranted shows a one-button dialog that dismisses and navigates
     * back.
     */
    private fun requestLocationPermissions() {
        requestPermissions(
            this@EmergencyActivity,
            arrayOf(
                ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION,
                CALL_PHONE
            )
        ) {
            setOnFinish { initMap() }
            setOnRequest { retry ->
                AlertDialog.Builder(this@EmergencyActivity).apply {
                    setTitle("Peringatan")
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    // Declining here finishes the whole activity, so the map and both buttons
                    // become unreachable without these permissions.
                    setPositiveButton(R.string.positive_button) { _, _ -> retry.proceed() }
                    setNegativeButton(R.string.negative_button) { _, _ -> finish() }
                }.create().also { WLDialog.showDialog(it) }
            }
            setOnGranted {
                AlertDialog.Builder(this@EmergencyActivity).apply {
                    setTitle("Peringatan")
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setPositiveButton(R.string.positive_button) { dialogX, _ -> dialogX.dismiss(); onBackPressed() }
                }.create().also { WLDialog.showDialog(it) }
            }
        }
    }

    /**
     * Same dialog flow as requestLocationPermissions but for CALL_PHONE alone; the number is
     * dialed only from setOnFinish, and declining the rationale closes the entire screen, not just
     * the call.
     */
    private fun callNumber(phoneNumber: String) {
        requestPermissions(
            this@EmergencyActivity,
            arrayOf(CALL_PHONE)
        ) {
            setOnFinish { NavigationUtils.callPhone(this@EmergencyActivity, phoneNumber) }
            setOnRequest { retry ->
                AlertDialog.Builder(this@EmergencyActivity).apply {
                    setTitle("Peringatan")
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setPositiveButton(R.string.positive_button) { _, _ -> retry.proceed() }
                    setNegativeButton(R.string.negative_button) { _, _ -> finish() }
                }.create().also { WLDialog.showDialog(it) }
            }
            setOnGranted {
                AlertDialog.Builder(this@EmergencyActivity).apply {
                    setTitle("Peringatan")
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setPositiveButton(R.string.positive_button) { dialogX, _ -> dialogX.dismiss(); onBackPressed() }
                }.create().also { WLDialog.showDialog(it) }
            }
        }
    }

    /**
     * onEnabled runs only when the GPS provider is already on. When it is off, the dialog can open
     * location settings but the callback is dropped, so the user must press the button again after
     * returning.
     */
    private fun ensureGpsEnabled(onEnabled: (() -> Unit)? = null) {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager

        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!isGpsEnabled) {
            AlertDialog.Builder(this).apply {
                setTitle("Peringatan")
                setMessage("Your GPS seems to be disabled, do you want to enable it?")
                setPositiveButton(R.string.positive_button) { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                setNegativeButton(R.string.negative_button) { dialog, _ -> dialog.dismiss() }
            }.create().also {
                WLDialog.showDialog(it)
            }
        } else {
            onEnabled?.invoke()
        }
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.weblink_toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.setIcon(R.drawable.ic_emergency)
            // A throttled click anywhere on the toolbar acts as back, not just on the icon.
            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(mView: View) {
                    onBackPressed()
                }
            })
        }
    }

    /**
     * Empties both inputs and shows layoutForm while hiding layoutSuccess. It runs on create and
     * each time loading ends, so fields are cleared after every submission whatever its result.
     */
    private fun resetForm() {
        findViewById<EditText>(R.id.problem).setText("")
        findViewById<EditText>(R.id.description).setText("")
        findViewById<View>(R.id.layoutForm).visibility = View.VISIBLE
        findViewById<View>(R.id.layoutSuccess).visibility = View.GONE
    }

    /**
     * Only zero length fails: a field holding just spaces passes. On failure the message is set as
     * the field's error and false is returned.
     */
    private fun validateFieldNotEmpty(editText: EditText, message: String): Boolean {
        if (editText.text.isEmpty()) {
            editText.error = message
            return false
        }
        return true
    }

    private fun setupButtons() {
        // Both formats are created once and shared by every click lambda below. HH is 24-hour and
        // zero-padded, so 2:07 PM gives "14:07"; day 5 of month 3 begins "05-03-".
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        findViewById<Button>(R.id.buttonCall).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(mView: View) {
                // Goes through callNumber so the CALL_PHONE permission is checked on every click
                // before dialing.
                callNumber("08005550100")
            }
        })

        findViewById<Button>(R.id.buttonShareLocation).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(mView: View) {
                // Nested gates run in order: GPS check, coroutine launch, runIfEligible, then a
                // confirmation dialog. The report is built only after all of them pass and the
                // user confirms.
                ensureGpsEnabled {
                    launch {
                        viewModel.runIfEligible {
                            AlertDialog.Builder(this@EmergencyActivity).apply {
                                setTitle(getString(R.string.dialog_id_warning))
                                setMessage(getString(R.string.dialog_id_confirm))
                                setPositiveButton(R.string.positive_button) { _, _ ->
                                    viewModel.reset()
                                    // Only a success callback is attached, so a failed location
                                    // lookup builds and submits no report. Address, title and
                                    // description are sent as empty strings in this path.
                                    LocationServices.from(this@EmergencyActivity).lastLocation().completion()
                                        .onSuccess { location ->
                                            val emergencyModel = PostEmergencyModel(
                                                latitude = location.latitude.toString(),
                                                longitude = location.longitude.toString(),
                                                date = dateFormat.format(Calendar.getInstance().time),
                                                time = timeFormat.format(Calendar.getInstance().time),
                                                address = "",
                                                title = "",
                                                description = "",
                                                c = "",
                                                flag = "kenwood"
                                            )
                                            // Logs the raw coordinates just before submission.
                                            Logger.log("lat  ${location.latitude} long ${location.longitude}")
                                            // Submitted in the activity's own scope
                                            this@EmergencyActivity.launch { viewModel.submitForm(emergencyModel) }
                                        }
                                }
                                setNegativeButton(R.string.negative_button) { dialogX, _ -> dialogX.dismiss() }
                            }.create().also { WLDialog.showDialog(it) }
                        }
                    }
                }
            }
        })

        findViewById<Button>(R.id.buttonEmergencyForm).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(mView: View) {
                ensureGpsEnabled {
                    launch {
                        viewModel.runIfEligible {
                            // After eligibility passes, the layouts are swapped, the reverse of
                            // what resetForm does; no data is sent from this button.
                            findViewById<View>(R.id.layoutForm).visibility = View.GONE
                            findViewById<View>(R.id.layoutSuccess).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        findViewById<Button>(R.id.buttonSubmitEmergency).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(mView: View) {
                with(findViewById<EditText>(R.id.problem)) {
                    // return leaves onThrottledClick because with is inline, so description is
                    // validated only after problem is filled, and nothing is submitted while
                    // either is empty.
                    if (!validateFieldNotEmpty(this, "\n\n\tTidak boleh kosong \n")) return
                }

                with(findViewById<EditText>(R.id.description)) {
                    if (!validateFieldNotEmpty(this, "\n\n\tTidak boleh kosong \n")) return
                }

                // Unlike the share flow, this path has no GPS check, no runIfEligible gate and no
                // confirmation dialog.
                viewModel.reset()
                LocationServices.from(this@EmergencyActivity).lastLocation().completion()
                    .onSuccess { location ->
                        val emergencyModel = PostEmergencyModel(
                            latitude = location.latitude.toString(),
                            longitude = location.longitude.toString(),
                            date = dateFormat.format(Calendar.getInstance().time),
                            time = timeFormat.format(Calendar.getInstance().time),
                            address = findViewById<TextView>(R.id.tvAddress).text.toString(),
                            title = findViewById<EditText>(R.id.problem).text.toString(),
                            description = findViewById<EditText>(R.id.description).text.toString(),
                            c = "",
                            flag = "kenwood"
                        )
                        // The address is tvAddress's text at the moment the location arrives, so
                        // it holds a geocoded line only if showAddress has already run.
                        launch { viewModel.submitForm(emergencyModel) }
                    }
            }
        })
    }

    /**
     * Called only from the permission flow's finish callback; if the fragment is missing or not a
     * SupportMapFragment, the safe cast yields null and nothing happens.
     */
    private fun initMap() {
        (supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment?)?.getMapAsync { map ->
            requestLocationFix(this, map)
        }
    }

    /**
     * The activity argument is always this activity, passed down so the map helpers can reach
     * LocationServices and views.
     */
    private fun requestLocationFix(activity: EmergencyActivity, map: GoogleMap) {
        LocationServices.from(activity).lastLocation().completion().onSuccess { location ->
            showLocationOnMap(map, activity, location)
        }
    }

    /**
     * The marker uses the app's own drawable rather than the default pin.
     */
    private fun showLocationOnMap(map: GoogleMap, activity: EmergencyActivity, location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)

        map.apply {
            addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
            )
            // Jumps to zoom 15 first, then animateCamera zooms to 16.8 over 2000 ms, giving a
            // short zoom-in on the marker.
            moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
            animateCamera(CameraUpdateFactory.zoomTo(16.8f), 2000, null)
        }

        // The first callback argument is ignored; only the address list reaches showAddress.
        LocationServices.from(activity).geocoder().fromLocation(location) { _, addresses ->
            showAddress(activity, location, addresses)
        }
    }

    private fun showAddress(
        activity: EmergencyActivity,
        location: Location,
        addresses: List<Address>
    ) {
        if (addresses.isNotEmpty())
            activity.findViewById<TextView>(R.id.tvAddress).text =
                addresses[0].getAddressLine(0)
    }

    private fun init() {
        viewModel.state.observe(this@EmergencyActivity) {
            // State changes need no handling on this screen
        }

        // Errors from the view model are handed to handleViewState, the only error display on this
        // screen.
        viewModel.errorEventData.observe(this@EmergencyActivity) {
            handleViewState(it)
        }
    }

    /**
     * The dialog is dismissed right after it is built, so it stays hidden until the observer
     * receives true.
     */
    private fun showSendingDialog(message: String) {
        showProgressDialog(message) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }.let { progressDialog ->
            progressDialog.dismiss()
            // Any false value, including one delivered when observing starts, hides the dialog and
            // clears the form through resetForm.
            viewModel.loadingStateData.observe(this@EmergencyActivity) {
                if (it) {
                    WLDialog.showDialog(progressDialog)
                } else {
                    progressDialog.dismiss()
                    resetForm()
                }
            }
        }
    }

}
