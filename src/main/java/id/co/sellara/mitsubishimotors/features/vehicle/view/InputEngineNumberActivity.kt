/*
 * Shows the vehicle passed in the launching intent and lets the user type its engine number to
 * confirm it. onCreate binds the views, fills in the car details and then subscribes to three
 * HomeViewModel streams. The confirm button sends the VIN and the engine number through the view
 * model, and the engine-number result drives the button's loading state and chooses an owner-type,
 * warranty or error dialog. A confirm result stores the vehicle id, chassis and warranty data,
 * which the welcome-note dialog puts into the link it opens when closed.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.content.Intent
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
import com.chaos.view.PinView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.ErrorMessageDialogFragment
import unnamed.HomeViewModel
import unnamed.HomeViewModel.ConfirmState
import unnamed.HomeViewModel.WelcomeNoteState
import unnamed.OwnerTypeDialog
import unnamed.Resource
import unnamed.SafeClickListener
import unnamed.StringUtils
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.WarrantyDialogFragment
import unnamed.getViewModel
import unnamed.loadImageWithOptions
import unnamed.Logger.logd
import unnamed.openUrl

class InputEngineNumberActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var ivCar: ImageView
    private lateinit var tvCarName: TextView
    private lateinit var tvCarType: TextView
    private lateinit var tvCarColor: TextView
    private lateinit var tvCarYear: TextView
    private lateinit var tvCarVinNumber: TextView
    private lateinit var btnPDI: Button
    private lateinit var btnPKT: Button
    private lateinit var btnConfirmMyVehicle: LoadingButton
    private lateinit var tvInputEngineNumber: PinView

    /**
     * Set once in populateCarInfo from the intent extra. The PDI/PKT buttons, the confirm button
     * and every analytics event read their VIN and variant from here, so it may stay null if the
     * extra is absent.
     */
    private var searchResult: SearchVINResultModel? = null
    /**
     * These three are filled only by a ConfirmSuccess state and read only by the welcome-note
     * close handler. Until that state arrives they stay null.
     */
    private var warranty: WarrantyModel.DataWarranty? = null
    private var vehicleChassis: String? = null
    private var vehicleId: String? = null

    /**
     * Thread-safety mode NONE is enough because the view model is only touched from lifecycle
     * callbacks and click or observer handlers on the main thread.
     */
    private val viewModel: HomeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, HomeViewModel::class, null)
    }

    /**
     * A stateless function object that is handed to LoadingButton.withButton, so the inner
     * Button's current typeface is kept and only made bold.
     */
    private object BoldButtonStyle : (Button) -> Unit {
        override fun invoke(view: Button) {
            view.setTypeface(view.typeface, Typeface.BOLD)
        }
    }

    /**
     * EXTRA_DATA is read from the incoming intent. EXTRA_TYPE, EXTRA_VIN and EXTRA_IS_CONFIRM are
     * written into the intents for the PDI/PKT screen. The tags name the dialogs added to
     * supportFragmentManager.
     */
    companion object {
        private const val EXTRA_DATA = "data"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_VIN = "vin"
        private const val EXTRA_IS_CONFIRM = "isConfirm"
        private const val CONFIRM_DIALOG_TAG = "error dialog"
        private const val OWNER_TYPE_DIALOG_TAG = "input owner dialog"
        private const val SUCCESS_DIALOG_TAG = "success dialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_engine_number)
        // initViews must run first because populateCarInfo and the observers write to the lateinit
        // views. Touching them earlier throws UninitializedPropertyAccessException.
        initViews()
        populateCarInfo()
        observeViewModel()
        onSetupComplete()
    }

    private fun onSetupComplete() {
        // no-op
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // Navigation simply finishes this activity without any result.
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupButtons() {
        // PDI and PKT open the same screen and differ only in the type extra. A null searchResult
        // passes a null VIN extra.
        btnPDI.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                startActivity(
                    Intent(this@InputEngineNumberActivity, VehiclePdiPktActivity::class.java)
                        .putExtra(EXTRA_TYPE, "PDI")
                        .putExtra(EXTRA_VIN, searchResult?.vin)
                        .putExtra(EXTRA_IS_CONFIRM, true)
                )
            }
        })

        btnPKT.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                startActivity(
                    Intent(this@InputEngineNumberActivity, VehiclePdiPktActivity::class.java)
                        .putExtra(EXTRA_TYPE, "PKT")
                        .putExtra(EXTRA_VIN, searchResult?.vin)
                        .putExtra(EXTRA_IS_CONFIRM, true)
                )
            }
        })

        // Applied before the click listener is set. This only changes styling and has no effect on
        // click handling.
        btnConfirmMyVehicle.withButton(BoldButtonStyle)
        btnConfirmMyVehicle.setButtonOnClickListener {
            logd("cek data = ${tvInputEngineNumber.text}")
            // Only an empty string is rejected, so a partly filled PIN or one made only of
            // whitespace is still submitted.
            if (tvInputEngineNumber.text.toString().isNotEmpty()) {
                // Requires a search result with a VIN. If either is null, the !! throws before
                // anything is sent.
                viewModel.submitEngineNumber(searchResult?.vin!!, tvInputEngineNumber.text.toString())
            } else {
                showMessage("maaf nomor mesin tidak boleh kosong")
            }
        }
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar_my_vehicle)
        ivCar = findViewById(R.id.iv_car)
        tvCarName = findViewById(R.id.tv_car_name)
        tvCarType = findViewById(R.id.tv_car_type)
        tvCarColor = findViewById(R.id.tv_car_color)
        tvCarYear = findViewById(R.id.tv_car_year)
        tvCarVinNumber = findViewById(R.id.tv_car_vin)
        btnPDI = findViewById(R.id.btn_pdi)
        btnPKT = findViewById(R.id.btn_pkt)
        btnConfirmMyVehicle = findViewById(R.id.btn_submit_confirm_input_engine)
        tvInputEngineNumber = findViewById(R.id.inputEngineNumber)
        setupToolbar()
        setupButtons()
    }

    private fun observeViewModel() {
        // The loading state turns the button spinner on, and success or failure turns it off.
        // Either outcome also logs a "Confirm My Vehicle" event whose success_status matches the
        // outcome.
        viewModel.engineNumberResult.observe(this) { result ->
            when (result) {
                is Resource.ResourceSuccess -> {
                    finishConfirmLoading()
                    setMoengageLogEvent("Confirm My Vehicle") {
                        add("current_page" to "Confirm My Vehicle")
                        add("vin" to searchResult?.vin)
                        add("variant" to searchResult?.variant_id)
                        add("success_status" to true)
                    }
                    val shareVin = result.data?.share_vin
                    // Only an explicit false takes the owner-type path. A null share_vin or a null
                    // is_owner falls to the warranty dialog. When is_owner is false but the
                    // message is null, no dialog is shown at all.
                    if (shareVin?.is_owner == false) {
                        result.message?.let {
                            OwnerTypeDialog.newInstance(
                                it,
                                searchResult?.vin,
                                tvInputEngineNumber.text.toString(),
                                result.data?.share_vin?.request_type_description
                            ).show(supportFragmentManager, OWNER_TYPE_DIALOG_TAG)
                        }
                    } else {
                        // Missing values become the string "null" through toString(), and a
                        // missing pop-up id becomes 0.
                        WarrantyDialogFragment.newInstance(
                            result.message.toString(),
                            result.data?.vehicle_id.toString(),
                            result.data?.warranty_reminder_pop_up?.id ?: 0,
                            result.data?.warranty_reminder_pop_up?.image.toString(),
                            result.data?.warranty_reminder_pop_up?.title.toString(),
                            result.data?.vehicle_chassis.toString(),
                            result.data?.warranty_reminder_pop_up?.description.toString(),
                            result.data?.warranty_reminder_pop_up?.type.toString()
                        ).show(supportFragmentManager, SUCCESS_DIALOG_TAG)
                    }
                }
                is Resource.Failure -> {
                    stopConfirmLoading()
                    setMoengageLogEvent("Confirm My Vehicle") {
                        add("current_page" to "Confirm My Vehicle")
                        add("vin" to searchResult?.vin)
                        add("variant" to searchResult?.variant_id)
                        add("success_status" to false)
                    }
                    // A null message becomes an empty string, so the error dialog is still shown.
                    ErrorMessageDialogFragment.newInstance(result.message.orEmpty()).show(supportFragmentManager, CONFIRM_DIALOG_TAG)
                }
                is Resource.ResourceLoading -> {
                    startConfirmLoading()
                }
                else -> {}
            }
        }

        // This stream only changes the button state and the analytics and caches the confirm data.
        // Unlike engineNumberResult, a failure here shows no dialog.
        viewModel.confirmResult.observe(this) { result ->
            when (result) {
                is ConfirmState.ConfirmFailed -> {
                    stopConfirmLoading()
                    setMoengageLogEvent("Confirm My Vehicle") {
                        add("current_page" to "Confirm My Vehicle")
                        add("vin" to searchResult?.vin)
                        add("variant" to searchResult?.variant_id)
                        add("success_status" to false)
                    }
                }
                is ConfirmState.ConfirmSuccess -> {
                    // Overwritten on every success, so the welcome-note link uses the most recent
                    // confirmation.
                    vehicleId = result.id
                    warranty = result.data?.warranty_reminder_pop_up
                    vehicleChassis = result.data?.vehicle_chassis
                    finishConfirmLoading()
                    setMoengageLogEvent("Confirm My Vehicle") {
                        add("current_page" to "Confirm My Vehicle")
                        add("vin" to searchResult?.vin)
                        add("variant" to searchResult?.variant_id)
                        add("success_status" to true)
                    }
                }
                is ConfirmState.Loading -> {
                    startConfirmLoading()
                }
                else -> {}
            }
        }

        viewModel.welcomeNoteResult.observe(this) { result ->
            when (result) {
                is WelcomeNoteState.Failure -> {
                    // On failure the vehicle detail link opens without finishing, so this screen
                    // stays on the back stack.
                    openUrl("sellara://vehicle?type=detail&id=${vehicleId}")
                }
                is WelcomeNoteState.Success -> {
                    // Only the first note's text is loaded, and any further entries are ignored.
                    if (!result.data.isNullOrEmpty()) {
                        val inflater = LayoutInflater.from(this)
                        val bottomSheetLayout = inflater.inflate(R.layout.dialog_welcome_note, null)
                        // show() is called before the close listener is attached, so the listener
                        // can dismiss this exact dialog instance.
                        val dialog = AlertDialog.Builder(this).setView(bottomSheetLayout).show()
                        bottomSheetLayout.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
                            override fun onThrottledClick(v: View) {
                                dialog.dismiss()
                                // vehicleId, warranty and vehicleChassis come from the last
                                // ConfirmSuccess; any still null shows up as the text "null" in
                                // this link. The warranty texts are encoded as query values.
                                this@InputEngineNumberActivity.openUrl(
                                    "sellara://mvrevamp?type=detail&id=$vehicleId&idWarranty=${warranty?.id}&imageWarranty=${Uri.encode(warranty?.image)}&messageWarranty=${Uri.encode(warranty?.title)}&vinWarranty=$vehicleChassis&desWarranty=${Uri.encode(warranty?.description)}"
                                )
                                // Finishing after opening the link keeps the user from returning
                                // to the engine-number form.
                                finish()
                            }
                        })
                        val webView = bottomSheetLayout.findViewById<WebView>(R.id.web_view)
                        val activity = this
                        webView.settings.apply {
                            // JavaScript is needed because the CSS is injected through a
                            // javascript: URL once loading finishes.
                            javaScriptEnabled = true
                            defaultTextEncodingName = "utf-8"
                        }
                        webView.webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String?) {
                                // The style is added after every page finish, on top of whatever
                                // the HTML declares.
                                webView.loadUrl(buildCssScript())
                                super.onPageFinished(view, url)
                            }

                            // Each link tapped inside the note is handed to openUrl. Returning
                            // true stops the WebView from navigating itself, even when the url is
                            // null.
                            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                                url?.let { url ->
                                    activity.openUrl(url)
                                }
                                return true
                            }
                        }
                        launch {
                            // The base URL points into the app's assets, so relative references in
                            // the HTML resolve against the fonts folder of the assets.
                            webView.loadDataWithBaseURL(
                                "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                                result.data[0].text,
                                "text/html; charset=utf-8",
                                "UTF-8",
                                null
                            )
                        }
                    } else {
                        // With no note to show, the user goes straight to the vehicle detail and
                        // this screen closes.
                        openUrl("sellara://vehicle?type=detail&id=${vehicleId}")
                        finish()
                    }
                }
                else -> {
                }
            }
        }
    }

    // Builds a javascript: URL that injects assets/style.css into the page's head.
    private fun buildCssScript(): String {
        // The returned "javascript:" string is passed straight to loadUrl. If the asset manager is
        // null, an empty string is returned instead.
        val inputStream = assets?.open("style.css") ?: return ""
        // available() is taken as the file size, and the whole stylesheet is read into a single
        // buffer.
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        // NO_WRAP keeps the Base64 free of line breaks, so it fits inside the single-quoted JS
        // literal. For example, the 3-byte CSS "a{}" encodes to "YXt9", which window.atob turns
        // back into "a{}".
        val encoded = Base64.encodeToString(buffer, Base64.NO_WRAP)
        return "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.innerHTML = window.atob('$encoded');parent.appendChild(style)})()"
    }

    /**
     * Called for the Loading states of both the engine-number stream and the confirm stream.
     */
    private fun startConfirmLoading() {
        btnConfirmMyVehicle.startLoading()
    }

    /**
     * Behaves the same as stopConfirmLoading. Success paths call this one and failure paths call
     * the other.
     */
    private fun finishConfirmLoading() {
        btnConfirmMyVehicle.stopLoading()
    }

    private fun stopConfirmLoading() {
        btnConfirmMyVehicle.stopLoading()
    }

    private fun populateCarInfo() {
        // A missing extra leaves searchResult null. In that case every text view shows the
        // orDefault value and the image is loaded with a null source.
        searchResult = intent.getParcelableExtra(EXTRA_DATA)
        ivCar.loadImageWithOptions(searchResult?.car_image)
        tvCarName.text = StringUtils.orDefault(searchResult?.vehicle_name)
        tvCarType.text = StringUtils.orDefault(searchResult?.variant_name)
        // A missing year shows the default.
        tvCarYear.text = StringUtils.orDefault(searchResult?.production_year?.toString())
        tvCarVinNumber.text = StringUtils.orDefault(searchResult?.vin)
        tvCarColor.text = StringUtils.orDefault(searchResult?.color_name)
    }
}
