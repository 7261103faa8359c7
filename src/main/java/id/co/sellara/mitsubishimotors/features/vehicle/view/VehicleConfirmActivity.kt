/*
 * Shows a vehicle found by VIN search and lets the user confirm it as theirs. The search result
 * arrives in the intent extra "data" and fills the image and text views, and the confirm button
 * sends its vin and variant_id to HomeViewModel. Confirm states move the button in and out of
 * loading; on success the response's ids are kept and a welcome note is requested. The
 * welcome-note result either shows a dialog whose WebView gets bundled CSS injected after loading,
 * or jumps straight to the warranty-detail deep link. Closing that dialog also opens warranty
 * detail and finishes this screen.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.ActivityNavigator
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.HomeViewModel
import unnamed.NavigationUtils
import unnamed.StringUtils
import unnamed.getViewModel
import unnamed.loadImageWithOptions

class VehicleConfirmActivity : BaseActivity() {
    // Toolbar
    private lateinit var toolbar: Toolbar

    // Car view data
    private lateinit var carImage: ImageView
    private lateinit var carName: TextView
    private lateinit var carType: TextView
    private lateinit var carYear: TextView
    private lateinit var carVinNumber: TextView
    private lateinit var carColor: TextView

    // Button
    private lateinit var btnPdi: Button
    private lateinit var btnPkt: Button
    private lateinit var confirmButton: LoadingButton

    // Intent data
    private var searchResult: SearchVINResultModel? = null
    /**
     * Created on first access, which is observeViewModel during onCreate; NONE skips locking, and
     * the shown callers are all lifecycle or UI callbacks.
     */
    private val viewModel: HomeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, HomeViewModel::class, null)
    }

    // Success confirm data
    private var detailId: String? = null
    /**
     * These three stay null until a ConfirmSuccess arrives, and openWarrantyDetail puts them into
     * its link.
     */
    private var warrantyReminder: WarrantyModel.DataWarranty? = null
    private var chassisNumber: String? = null

    /**
     * initViews must run first because every lateinit view is assigned there; binding and
     * observing then touch those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_confirm)
        initViews()
        bindCarDetails()
        observeViewModel()
        setupHooks()
    }

    private fun bindCarDetails() {
        // If the extra is missing, searchResult is null and each field below passes null to
        // displayText.
        searchResult = intent.getParcelableExtra("data")
        carImage.loadImageWithOptions(searchResult?.car_image)
        carName.text = StringUtils.displayText(searchResult?.vehicle_name)
        carType.text = StringUtils.displayText(searchResult?.variant_name)
        // The safe call keeps a missing year as null rather than the text "null".
        carYear.text = StringUtils.displayText(searchResult?.production_year?.toString())
        carVinNumber.text = StringUtils.displayText(searchResult?.vin)
        carColor.text = StringUtils.displayText(searchResult?.color_name)
    }

    private fun setupHooks() {}

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar_my_vehicle)
        carImage = findViewById(R.id.iv_car)
        carName = findViewById(R.id.tv_car_name)
        carType = findViewById(R.id.tv_car_type)
        carYear = findViewById(R.id.tv_car_year)
        carVinNumber = findViewById(R.id.tv_car_vin)
        carColor = findViewById(R.id.tv_car_color)
        btnPdi = findViewById(R.id.btn_pdi)
        btnPkt = findViewById(R.id.btn_pkt)
        confirmButton = findViewById(R.id.btn_submit_confirm_vehicle)
        // Both setups use the views assigned just above, so they must come after the findViewById
        // calls.
        setupToolbar()
        setupButtons()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupButtons() {
        // Opens the PDI screen for this VIN; isConfirm true is passed along, and the throttled
        // listener filters repeated taps.
        btnPdi.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                startActivity(
                    ActivityNavigator.createIntent(this@VehicleConfirmActivity, VehiclePdiPktActivity::class.java, arrayOf())
                        .putExtra("type", "PDI")
                        .putExtra("vin", searchResult?.vin).putExtra("isConfirm", true)
                )
            }
        })
        // Same as the PDI button but with type "PKT".
        btnPkt.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                startActivity(
                    ActivityNavigator.createIntent(this@VehicleConfirmActivity, VehiclePdiPktActivity::class.java, arrayOf())
                        .putExtra("type", "PKT")
                        .putExtra("vin", searchResult?.vin).putExtra("isConfirm", true)
                )
            }
        })
        // Passing the current typeface keeps the font family and only adds bold.
        confirmButton.withButton { setTypeface(typeface, Typeface.BOLD) }
        confirmButton.setButtonOnClickListener {
            // Needs a search result whose vin and variant_id are both non-null; the !! operator
            // throws otherwise.
            viewModel.submitConfirmation(searchResult?.vin!!, searchResult?.variant_id!!)
        }
    }

    fun onConfirmError(message: String) {
        confirmButton.stopLoading()
        showMessage(message)
    }

    fun onConfirmSuccess() {
        confirmButton.stopLoading()
        openWelcomeNote()
    }

    fun resetConfirmButton() {
        // Called for the Loading state, so the button shows its spinner while the request runs.
        confirmButton.startLoading()
    }

    private fun openWelcomeNote() {
        // openWelcomeNote runs inside a coroutine; its outcome comes back through
        // welcomeNoteResult, not as a return value.
        launch {
            viewModel.openWelcomeNote()
        }
    }

    private fun openWarrantyDetail() {
        // Image, title and description go through Uri.encode so spaces or & in them cannot break
        // the query string; the ids and chassis number are inserted as they are.
        NavigationUtils.openDeepLink(
            this,
            """exampleapp://mvrevamp?type=detail&id=${detailId}&idWarranty=${warrantyReminder?.id}&imageWarranty=${Uri.encode(warrantyReminder?.image)}&messageWarranty=${Uri.encode(warrantyReminder?.title)}&vinWarranty=${chassisNumber}&desWarranty=${Uri.encode(warrantyReminder?.description)}"""
        )
    }

    private fun observeViewModel() {
        // Observing with the activity as owner stops updates once it is destroyed.
        viewModel.confirmResult.observe(this) { state ->
            handleConfirmState(state)
        }
        // A failed welcome-note load goes straight to warranty detail and keeps this screen open.
        // A success with null or empty data goes there too but also finishes this screen.
        viewModel.welcomeNoteResult.observe(this) { state ->
            if (state is HomeViewModel.WelcomeNoteState.Failure) {
                openWarrantyDetail()
            } else if (state is HomeViewModel.WelcomeNoteState.Success) {
                state.apply {
                    // Only the first entry's text is shown, even when data holds several.
                    if (!data.isNullOrEmpty()) {
                        // Dialog for welcome note
                        val view = LayoutInflater.from(this@VehicleConfirmActivity)
                            .inflate(R.layout.dialog_welcome_note, null)
                        // show() returns the dialog, which the close listener needs in order to
                        // dismiss it.
                        val welcomeDialog = AlertDialog.Builder(this@VehicleConfirmActivity)
                            .setView(view)
                            .show()
                        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
                        ivClose.setOnClickListener(
                            WelcomeDialogCloseListener(welcomeDialog, this@VehicleConfirmActivity)
                        )
                        val webView = view.findViewById<WebView>(R.id.wv_web_view)
                        val webSettings = webView.getSettings()
                        // Needed so the javascript: URL from buildStyleInjectionScript can run
                        // after the page loads.
                        webSettings.setJavaScriptEnabled(true)
                        webSettings.setDefaultTextEncodingName("utf-8")
                        webView.webViewClient = WelcomeNoteWebViewClient(
                            webView,
                            this@VehicleConfirmActivity
                        )
                        this@VehicleConfirmActivity.launch {
                            // Relative references in the HTML resolve against the asset fonts
                            // folder of this base URL; the null history URL keeps no back entry.
                            webView.loadDataWithBaseURL(
                                "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                                data!![0].text,
                                "text/html; charset=utf-8",
                                "UTF-8",
                                null
                            )
                        }
                    } else {
                        // With no note to show, the flow skips the dialog and leaves this screen.
                        openWarrantyDetail()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Only these three states are handled; any other ConfirmState is ignored.
     */
    private fun handleConfirmState(state: HomeViewModel.ConfirmState) {
        if (state is HomeViewModel.ConfirmState.ConfirmFailed) {
            onConfirmError(state.message)
            // The failure event is logged after the UI update, with success_status false.
            setMoengageLogEvent("Confirm My Vehicle") {
                add("current_page" to "Confirm My Vehicle")
                add("vin" to searchResult?.vin)
                add("variant" to searchResult?.variant_id)
                add("success_status" to false)
            }
        } else if (state is HomeViewModel.ConfirmState.ConfirmSuccess) {
            state.apply {
                // Stored before onConfirmSuccess, because that starts the welcome-note flow that
                // ends in openWarrantyDetail, which reads these fields.
                detailId = id
                warrantyReminder = data?.warranty_reminder_pop_up
                chassisNumber = data?.vehicle_chassis
            }
            onConfirmSuccess()
            setMoengageLogEvent("Confirm My Vehicle") {
                add("current_page" to "Confirm My Vehicle")
                add("vin" to searchResult?.vin)
                add("variant" to searchResult?.variant_id)
                add("success_status" to true)
            }
        } else if (state is HomeViewModel.ConfirmState.Loading) {
            // A Loading state shows the spinner until a failure or success stops it.
            resetConfirmButton()
        }
    }

    /**
     * Sends every link tapped in the note to the deep-link handler.
     */
    class WelcomeNoteWebViewClient(private val webView: WebView, private val activity: VehicleConfirmActivity) :
        WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let {
                NavigationUtils.openDeepLink(activity, it)
            }
            // Returning true stops the WebView from navigating away from the note itself.
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Runs after each page load, so the styles are added once the head element exists.
            webView.loadUrl(activity.buildStyleInjectionScript())
            super.onPageFinished(view, url)
        }
    }

    // Builds a javascript: URL that injects the bundled style.css into the page head
    private fun buildStyleInjectionScript(): String {
        // Without assets an empty string is returned, and loadUrl gets an empty URL.
        val inputStream = assets?.open("style.css") ?: return ""
        // The buffer is sized by available() and filled by one read call.
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        // NO_WRAP keeps the Base64 text on one line so it fits inside the single-quoted JavaScript
        // string that atob decodes in the page.
        val encoded = Base64.encodeToString(buffer, Base64.NO_WRAP)
        return """javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.innerHTML = window.atob('$encoded');parent.appendChild(style)})()"""
    }

    class WelcomeDialogCloseListener(
        private val dialog: AlertDialog,
        private val activity: VehicleConfirmActivity
    ) : ClickThrottleListener() {
        /**
         * Closing the note works like the no-note path: open warranty detail, then leave this
         * screen.
         */
        override fun onThrottledClick(v: View?) {
            dialog.dismiss()
            activity.openWarrantyDetail()
            activity.finish()
        }
    }
}
