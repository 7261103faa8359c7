/*
 * Shows an emergency-help screen that marks the device's current location on a map and offers
 * three actions: place a call, send a bare location report, or fill in a two-field form that is
 * sent with the location. onCreate wires everything in a fixed order: dialog context, GPS check,
 * permission request (whose onFinish block builds the map), toolbar, form reset, button listeners,
 * view-model observers and the sending spinner. The location actions check that GPS is on, then
 * call viewModel.runIfEligible, then take a single SmartLocation fix and pass a PostEmergencyModel
 * to viewModel.submitForm inside a coroutine. The view model's loading flag shows and hides the
 * spinner, and each false value also resets the form. The activity also listens for
 * driver-distraction restriction changes and warns when keyboard input is blocked.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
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
import unnamed.BengkelSiagaViewModel
import unnamed.ClickThrottleListener
import unnamed.DialogUtils
import unnamed.RetryRequest as IRetryRequest
import io.nlopez.smartlocation.SmartLocation
import unnamed.Logger
import unnamed.OffscreenDialogActivity
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.askPermissions
import unnamed.NavigationUtils
import unnamed.getViewModel
import unnamed.showProgressDialog

/**
 * Implements IWLDriverDistractionNotification so that DriverDistractionManager calls
 * onRestrictionLevelChanged after the registration in onCreate. The activity is also used as the
 * CoroutineScope for every launch call below.
 */
class EmergencyActivity : OffscreenDialogActivity(), IWLDriverDistractionNotification {

    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so the first access must not race across
     * threads. The activity is passed to ViewModelOwner.from as the owner.
     */
    private val viewModel: BengkelSiagaViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, BengkelSiagaViewModel::class, null)
    }

    /**
     * Asks for both location permissions and CALL_PHONE in one request. The map is built only from
     * the onFinish block, so the marker and the address label depend on this call.
     */
    private fun requestPermissions() {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE
        )
        askPermissions(*permissions) {
            onFinish = { initMap() }
            // Rationale dialog: OK retries the request through request.proceed(), and Cancel
            // closes the whole activity.
            onRequest = { request: IRetryRequest ->
                val alertDialogBuilder = AlertDialog.Builder(this@EmergencyActivity)
                alertDialogBuilder.setTitle("Peringatan")
                alertDialogBuilder.setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                alertDialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
                    request.proceed()
                }
                alertDialogBuilder.setNegativeButton(R.string.cancel) { _, _ ->
                    finish()
                }
                val alertDialog: AlertDialog = alertDialogBuilder.create()
                WLDialog.showDialog(alertDialog)
            }
            // The block assigned to onGranted shows the same warning and then leaves the screen
            // through onBackPressed once OK is tapped.
            onGranted = {
                val alertDialogBuilder = AlertDialog.Builder(this@EmergencyActivity)
                alertDialogBuilder.setTitle("Peringatan")
                alertDialogBuilder.setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                alertDialogBuilder.setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    this@EmergencyActivity.onBackPressed()
                }
                val alertDialog: AlertDialog = alertDialogBuilder.create()
                WLDialog.showDialog(alertDialog)
            }
        }
    }

    /**
     * Checks only GPS_PROVIDER, so a device with only network location enabled still gets the
     * prompt. onEnabled has a null default so that onCreate can call this just to show the prompt.
     */
    private fun checkGpsThen(onEnabled: (() -> Unit)? = null) {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle("Peringatan")
            alertDialogBuilder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
            // OK opens the system location settings but does not run onEnabled afterwards. The
            // user must tap the action again after returning.
            alertDialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
                startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            alertDialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            val alertDialog: AlertDialog = alertDialogBuilder.create()
            WLDialog.showDialog(alertDialog)
        } else {
            onEnabled?.invoke()
        }
    }

    private fun initButtons() {
        // Both formatters are created once and shared by the two location callbacks below. They
        // use the device locale, and HH gives a 24-hour time, so 2:05 pm becomes "14:05".
        val dateFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())

        with(findViewById<Button>(R.id.buttonCall)) {
            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(view: View?) {
                    // The number is fixed here, and the call goes through the CALL_PHONE
                    // permission flow in callWithPermission.
                    callWithPermission("08001234567")
                }
            })
        }

        with(findViewById<Button>(R.id.buttonShareLocation)) {
            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    checkGpsThen {
                        launch {
                            // viewModel.runIfEligible decides whether the confirmation dialog is
                            // shown at all. The block runs inside a coroutine launched on the
                            // activity.
                            viewModel.runIfEligible {
                                val alertDialogBuilder = AlertDialog.Builder(this@EmergencyActivity)
                                alertDialogBuilder.setTitle(getString(R.string.dialog_id_warning))
                                alertDialogBuilder.setMessage(getString(R.string.share_location_confirmation))
                                alertDialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
                                    viewModel.clearState()

                                    // oneFix delivers a single location to the callback, and the
                                    // request is built and sent only inside that callback. If no
                                    // fix arrives, nothing is submitted.
                                    SmartLocation.with(this@EmergencyActivity).location().oneFix().start { location ->
                                        val lat: String = location.latitude.toString()
                                        val long: String = location.longitude.toString()
                                        val date = dateFormatter.format(Calendar.getInstance().time)
                                        val time = timeFormatter.format(Calendar.getInstance().time)
                                        // Only the coordinates, date, time and flag carry data in
                                        // this report. Address, title and description are sent as
                                        // empty strings.
                                        val requestBody = PostEmergencyModel(
                                            latitude = lat,
                                            longitude = long,
                                            date = date,
                                            time = time,
                                            address = "",
                                            title = "",
                                            description = "",
                                            flag = "weblink"
                                        )

                                        Logger.log("lat  ${location.latitude.toString()} long ${location.longitude.toString()}")
                                        this@EmergencyActivity.launch {viewModel.submitForm(requestBody)}
                                    }

                                }
                                alertDialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                val alertDialog: AlertDialog = alertDialogBuilder.create()
                                WLDialog.showDialog(alertDialog)
                            }
                        }
                    }


                }

            })
        }

        // Tapping this button only swaps the layout, from the button container to the form
        // container. Nothing is sent until buttonSubmitEmergency is tapped.
        with(findViewById<Button>(R.id.buttonEmergencyForm)) {
            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    checkGpsThen {
                        launch {
                            viewModel.runIfEligible {
                                this@EmergencyActivity.findViewById<View>(R.id.btn_container_bantuan).visibility = View.GONE
                                this@EmergencyActivity.findViewById<View>(R.id.ll_form_container).visibility = View.VISIBLE

                            }
                        }
                    }
                }

            })
        }

        with(findViewById<Button>(R.id.buttonSubmitEmergency)) {
            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    val nameEditText = this@EmergencyActivity.findViewById<EditText>(R.id.problem)
                    val contactEditText = this@EmergencyActivity.findViewById<EditText>(R.id.description)
                    // The checks are nested, so the description field is checked only after
                    // problem passes, and at most one error appears per tap. A field holding only
                    // spaces counts as filled.
                    if (validateNotEmpty(nameEditText, "\n\n\tTidak boleh kosong \n")) {
                        if (validateNotEmpty(contactEditText, "\n\n\tTidak boleh kosong \n")) {
                            viewModel.clearState()
                            // The submit runs once the location fix arrives, with its coordinates.
                            SmartLocation.with(this@EmergencyActivity).location().oneFix().start { location ->
                                val date = dateFormatter.format(Calendar.getInstance().time)
                                // The field and label texts are read when the fix arrives, not at
                                // tap time, so edits made while waiting for the fix are included.
                                val time = timeFormatter.format(Calendar.getInstance().time)
                                val remark =
                                    this@EmergencyActivity.findViewById<TextView>(R.id.tv_location).text.toString()
                                val userName =
                                    this@EmergencyActivity.findViewById<EditText>(R.id.problem).text.toString()
                                val userPhoneNumber =
                                    this@EmergencyActivity.findViewById<EditText>(R.id.description).text.toString()

                                // The place also goes as the remark: the address text that initMap
                                // wrote into tv_location, or whatever that label held if geocoding
                                // found nothing.
                                val requestBody = PostEmergencyModel(
                                    latitude = location.latitude.toString(),
                                    longitude = location.longitude.toString(),
                                    date = date,
                                    time = time,
                                    address = remark,
                                    title = userName,
                                    description = userPhoneNumber,
                                    flag = "weblink"
                                )
                                // Plain launch still resolves to the activity's scope from inside
                                // the listener object.
                                launch {viewModel.submitForm(requestBody)}

                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The nullable cast means a missing map fragment quietly skips the whole map setup. The
     * location fix is requested only after getMapAsync hands over the map.
     */
    private fun initMap() {
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync { googleMap ->
            SmartLocation.with(this).location().oneFix().start { location ->
                val latLng = LatLng(location.latitude, location.longitude)
                with(googleMap) {
                    addMarker(
                        MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                    )
                    // Jumps straight to zoom 15 on the fix, then animates to zoom 16.8 over 2000
                    // ms, with no completion callback.
                    moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            latLng,
                            15f
                        )
                    )
                    animateCamera(
                        CameraUpdateFactory.zoomTo(16.8f),
                        2000,
                        null
                    )
                }
                // Only the first address line of the first geocoding result is used. An empty
                // result list leaves tv_location unchanged.
                SmartLocation.with(this).geocoding().reverse(location) { _, list ->
                    if (list.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_location).text =
                            list[0].getAddressLine(0)
                    }
                }
            }
        }
    }

    /**
     * The toolbar becomes the action bar with the logo icon, and a tap anywhere on it acts as
     * Back.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.weblink_toolbar))
        supportActionBar?.setIcon(R.drawable.ic_logo)
        findViewById<Toolbar>(R.id.weblink_toolbar).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * Builds one spinner dialog for the activity's lifetime. After that, only the loading LiveData
     * shows it or hides it.
     */
    private fun setupSendingDialog(message: String) {
        val progressDialog = showProgressDialog(this, message, null) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
        // Dismissing right after creation makes the spinner start hidden, whatever
        // showProgressDialog did.
        progressDialog.dismiss()
        // True shows the spinner through WLDialog. False hides it and resets the form, so a
        // finished submission clears both fields and brings the button container back.
        viewModel.getLoadingStateData().observe(this) { it ->

            if (it) {
                WLDialog.showDialog(progressDialog)
            } else {
                progressDialog.dismiss()
                resetForm()
            }
        }
    }

    /**
     * Sets the initial layout in onCreate (buttons shown, form hidden), and runs again each time
     * loading ends.
     */
    private fun resetForm() {
        findViewById<EditText>(R.id.problem).setText("")
        findViewById<EditText>(R.id.description).setText("")

        findViewById<View>(R.id.btn_container_bantuan).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_form_container).visibility = View.GONE

    }

    /**
     * Follows the same permission pattern as requestPermissions but asks only for CALL_PHONE.
     * onFinish dials the given number through NavigationUtils.callPhone, and Cancel in the
     * rationale dialog closes the activity.
     */
    private fun callWithPermission(phoneNumber: String) {
        val permissions = arrayOf(
            Manifest.permission.CALL_PHONE,
        )
        askPermissions(*permissions) {
            onFinish = { NavigationUtils.callPhone(this@EmergencyActivity, phoneNumber) }
            onRequest = { request: IRetryRequest ->
                val alertDialogBuilder = AlertDialog.Builder(this@EmergencyActivity)
                alertDialogBuilder.setTitle("Peringatan")
                alertDialogBuilder.setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                alertDialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
                    request.proceed()
                }
                alertDialogBuilder.setNegativeButton(R.string.cancel) { _, _ ->
                    finish()
                }
                val alertDialog: AlertDialog = alertDialogBuilder.create()
                WLDialog.showDialog(alertDialog)
            }
            onGranted = {
                val alertDialogBuilder = AlertDialog.Builder(this@EmergencyActivity)
                alertDialogBuilder.setTitle("Peringatan")
                alertDialogBuilder.setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                alertDialogBuilder.setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    this@EmergencyActivity.onBackPressed()
                }
                val alertDialog: AlertDialog = alertDialogBuilder.create()
                WLDialog.showDialog(alertDialog)
            }
        }
    }

    private fun init() {
        // state updates need no reaction on this screen
        viewModel.state.observe(this) {
        }
        // Each error event from the view model is passed to the inherited handleErrorResult.
        viewModel.getErrorEventData().observe(this) {
            handleErrorResult(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emergency)
        // Must run before checkGpsThen and requestPermissions, since both may call
        // WLDialog.showDialog.
        WLDialog.initDialogContext(this)
        checkGpsThen()
        requestPermissions()
        initToolbar()
        // Must run before initButtons so the form starts hidden. The layout is already set, so the
        // findViewById calls inside resolve.
        resetForm()
        initButtons()
        init()
        setupSendingDialog("Mengirim")

        // Registers for restriction changes, then applies the current level at once, so a
        // restriction already active at launch is also reported.
        DriverDistractionManager.getInstance().registerNotification(this)
        val level = DriverDistractionManager.getInstance().currentRestrictionLevel
        onRestrictionLevelChanged(level)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so that no notifications reach this instance
        // after it is destroyed.
        DriverDistractionManager.getInstance().unregisterNotification(this)
        super.onDestroy()
    }

    /**
     * newLevel is not read. The check asks the manager for the current edit-widget restrictions
     * instead, and every change that leaves input blocked shows the warning dialog again.
     */
    override fun onRestrictionLevelChanged(newLevel: EDriverRestrictionLevel) {
        if (!isInputAllowed()) {
            val title = getString(R.string.dialog_id_warning)
            val message = getString(R.string.dialog_id_drive_restriction)
            val buttonText = getString(R.string.dialog_id_default)

            DialogUtils.createDialog(
                context = this,
                title = title,
                msg = message,
                text = buttonText
            )
        }
    }

    /**
     * Asks for EDIT-widget restrictions with a null second argument. Input counts as blocked only
     * when the UIR_NO_KEYBOARD flag is set.
     */
    private fun isInputAllowed(): Boolean {
        val widgetRestriction = DriverDistractionManager.getInstance().getWidgetRestrictions(EWidgetType.WT_EDIT, null)
        return !widgetRestriction.hasRestrictionFlags(UIRestrictions.UIR_NO_KEYBOARD)
    }

    /**
     * An empty field sets the error text on the field itself and returns false. Any text, even a
     * single space, returns true.
     */
    private fun validateNotEmpty(e: EditText, errorMessage: String): Boolean {
        if (e.text.isEmpty()) {
            e.error = errorMessage
            return false
        } else {
            return true
        }
    }
}
