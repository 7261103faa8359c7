package id.co.sellara.mitsubishimotors.features.vehicle.detail

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.pdfview.PDFView
import id.co.sellara.mitsubishimotors.R
import java.io.File
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.SafeClickListener
import unnamed.VehicleInsuranceViewModel

class VehiclePreviewServiceBookletActivity : BaseActivity() {

    /**
     * Keys under which the launching intent supplies the booklet URL, vehicle name, year and
     * booklet id; a caller must use these exact strings, or onCreate reads null or the default.
     */
    companion object {
        private const val EXTRA_URL_BOOKLET = "url_booklet"
        private const val EXTRA_VEHICLE_NAME = "vehicle_name"
        private const val EXTRA_VEHICLE_YEAR = "vehicle_year"
        private const val EXTRA_SERVICE_BOOKLET_ID = "serviceBookletId"
    }


    private val viewModel by viewModel<VehicleInsuranceViewModel>()
    private val repository: NavigationRouter by inject<NavigationRouter>()
    /**
     * These are filled from the intent in onCreate and read later by the click handlers, so they
     * hold whatever the launcher passed, including null for a missing string extra.
     */
    var bookletUrl: String? = null
    var vehicleName: String? = null
    var vehicleYear: String? = null
    /**
     * This is set from getIntExtra with a default of -1, so after onCreate it is never null, which
     * lets the download handler use !! on it.
     */
    var serviceBookletId: Int? = null

    private fun initListeners() {
        findViewById<Button>(R.id.btn_download_service_booklet)
            .setOnClickListener(object : SafeClickListener() {
                // Tapping the download button asks the view model to email the booklet for this
                // id, with the request running in a coroutine launched from the activity.
                override fun onThrottledClick(v: View?) {
                    // -1 means no booklet id was passed in the intent
                    if (serviceBookletId != -1) {
                        launch { viewModel.sendServiceBookletEmail(serviceBookletId!!) }
                    }
                }
            })

        findViewById<PDFView>(R.id.pdf_view_service_booklet).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    Logger.d("cek vehicle = $bookletUrl , $vehicleName , $vehicleYear")
                    // The PDF opens only when all three intent strings are present; otherwise a
                    // tap does nothing and no event is logged.
                    if (bookletUrl != null && vehicleName != null && vehicleYear != null) {
                        this@VehiclePreviewServiceBookletActivity.sendEventLog("Service Booklet Baca Online") {
                            add("current_page" to "Service Booklate Priview")
                            add("car_model" to intent.getStringExtra(EXTRA_VEHICLE_NAME))
                            add("year_car" to intent.getStringExtra(EXTRA_VEHICLE_YEAR))
                            add("success_status" to "true")
                        }
                        // vehicleYear must hold a decimal integer string here, because toInt() is
                        // applied to it before it reaches openPdf.
                        repository.openPdf(
                            this@VehiclePreviewServiceBookletActivity,
                            bookletUrl!!,
                            vehicleName!!,
                            vehicleYear!!.toInt(),
                            "Service_Booklet"
                        )
                    }
                }
            })
        }

        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    private fun observeData() {
        // Each emitted title both becomes the screen title and logs a "Service Booklet Download"
        // event, so the event fires once per emission.
        viewModel.title.observe(this) { pageTitle ->
            setTitle(pageTitle)
            sendEventLog("Service Booklet Download") {
                add("current_page" to "Service Booklate Priview")
                add("car_model" to intent.getStringExtra(EXTRA_VEHICLE_NAME))
                add("year_car" to intent.getStringExtra(EXTRA_VEHICLE_YEAR))
                add("success_status" to "true")
            }
        }

        // Whenever the view model publishes a downloaded file, the inline PDFView reloads from it.
        viewModel.file.observe(this) { file: File ->
            val pdfView = findViewById<PDFView>(R.id.pdf_view_service_booklet)
            pdfView.fromFile(file).show()
        }

        // The progress bar follows the loading flag: it is visible while the flag is true and GONE
        // while it is false.
        viewModel.popupLoading.observe(this) { showLoading: Boolean ->
            findViewById<ProgressBar>(R.id.pb_pdf_loader).isVisible = showLoading
        }
    }

    private fun sendPreviewLog() {
        sendEventLog("Service Booklet Preview") {
            add("current_page" to "Service Booklate Priview")
            add("car_model" to intent.getStringExtra(EXTRA_VEHICLE_NAME))
            add("year_car" to intent.getStringExtra(EXTRA_VEHICLE_YEAR))
            add("success_status" to "true")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_customer_document)

        vehicleName = intent.getStringExtra(EXTRA_VEHICLE_NAME)
        vehicleYear = intent.getStringExtra(EXTRA_VEHICLE_YEAR)
        bookletUrl = intent.getStringExtra(EXTRA_URL_BOOKLET)
        // An absent id becomes -1, the value the download click checks for.
        serviceBookletId = intent.getIntExtra(
            EXTRA_SERVICE_BOOKLET_ID,
            -1
        )
        // This starts fetching the booklet into the app cache directory; toString() turns a
        // missing name or URL into the text "null", so the call always gets non-null strings.
        viewModel.downloadVehicleDocument(
            cacheDir,
            vehicleName.toString(),
            bookletUrl.toString()
        )

        // Observers and listeners are wired only after setContentView, because both look up views
        // by id.
        observeData()
        initListeners()
        sendPreviewLog()
    }
}
