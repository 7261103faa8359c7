/*
 * A VIN is typed or scanned here and submitted to the view model's search, and the result decides
 * which screen comes next. onCreate binds the views and wires their listeners first, then
 * subscribes to the view model's error, result and loading streams. A scanned QR code comes back
 * through onActivityResult and fills the VIN field; that field's text flow then decides whether
 * the submit button is enabled. While loading, a progress container replaces the submit button.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.InputEngineNumberDialogFragment
import unnamed.QrScanner
import unnamed.ResultEvent
import unnamed.VinSearchViewModel
import unnamed.editTextFlow
import unnamed.hide
import unnamed.show
import unnamed.toReceiveChannel

class VehicleAddActivity : BaseActivity() {

    /**
     * Resolved through Koin's viewModel delegate, so the instance is created on first access in
     * observeViewModel.
     */
    private val viewModel: VinSearchViewModel by viewModel()

    private lateinit var toolbar: Toolbar
    private lateinit var etVinNumber: EditText
    private lateinit var btnScanQRCode: Button
    private lateinit var btnSubmitVinNumber: Button
    private lateinit var clPbContainer: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_add)

        // Views are bound before observers are registered, so the handlers never touch an
        // uninitialised lateinit field.
        bindViews()
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null parse result means the result did not come from the scanner, so it goes to super.
        // A non-null result with null contents leaves the field unchanged.
        val result = QrScanner.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            result.contents?.let { content ->
                etVinNumber.setText(content)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar_my_vehicle)
        etVinNumber = findViewById(R.id.et_vin_number)
        btnScanQRCode = findViewById(R.id.btn_scan_qr_code)
        btnSubmitVinNumber = findViewById(R.id.btn_submit_vin_number)
        clPbContainer = findViewById(R.id.cl_pb_container)

        setupToolbar()
        onTextChangeVinNumber()
        onButtonClicked()
    }

    private fun observeViewModel() {
        viewModel.apply {
            errorEventData.observe(this@VehicleAddActivity) {
                handleUiState(it)
            }
            result.observe(this@VehicleAddActivity) {
                handleSearchResult(it)
            }
            loadingStateData.observe(this@VehicleAddActivity) {
                handleLoading(it)
            }
        }
    }

    private fun onButtonClicked() {
        btnScanQRCode.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                QrScanner(this@VehicleAddActivity).initiateScan()
            }
        })
        btnSubmitVinNumber.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // The text is trimmed only here. The enabled check in onTextChangeVinNumber looks
                // at the untrimmed text.
                val vinNumber = etVinNumber.text.toString().trim()
                // searchVin runs inside a coroutine launched from this activity. The outcome
                // arrives through the result, error and loading observers rather than a return
                // value.
                launch {
                    viewModel.searchVin(vinNumber)
                }
            }
        })
    }

    private fun onTextChangeVinNumber() {
        launch {
            // Every text change recomputes the enabled state. For example, "" gives isEmpty()
            // true, so the button is disabled; a null value gives null != true, so the button
            // stays enabled.
            etVinNumber.editTextFlow.toReceiveChannel().consumeEach { vinText ->
                btnSubmitVinNumber.isEnabled = vinText?.isEmpty() != true
            }
        }
    }

    private fun handleUiState(result: ResultEvent) {
        showErrorResult(resultState = result)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun handleLoading(loading: Boolean) {
        // Hiding the submit button while loading keeps it from being pressed again before the
        // current search finishes.
        if (loading) {
            clPbContainer.show()
            btnSubmitVinNumber.hide()
        } else {
            clPbContainer.hide()
            btnSubmitVinNumber.show()
        }
    }

    private fun handleSearchResult(searchVINResult: SearchVINResultModel?) {
        // Tracking fires only for a result that carries a vin, always with success = true. A null
        // result is not tracked.
        searchVINResult?.vin?.let {
            trackVinSubmit(success = true, vin = it)
        }
        // A null result opens the not-found screen. A non-null result without a vin shows nothing
        // at all.
        if (searchVINResult == null) {
            startActivity(
                ActivityNavigator.createIntent(
                    ctx = this,
                    clazz = VehicleNotFoundActivity::class.java,
                )
            )
        } else {
            // The dialog receives the vin together with the result's initial engine number.
            searchVINResult.vin?.let { vin ->
                InputEngineNumberDialogFragment
                    .newInstance(
                        vin = vin,
                        engineNumber = searchVINResult.initial_engine_number,
                    )
                    .show(supportFragmentManager, "success dialog")
            }
        }
    }

    private fun trackVinSubmit(success: Boolean, vin: String) {
        // Sends one event with the page name, the VIN and the success flag as attributes.
        setMoengageLogEvent("Vin Input - Submit") {
            add("current_page" to "Vin Input")
            add("vin" to vin)
            add("success_status" to success)
        }
    }

}
