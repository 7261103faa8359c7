/*
 * Shows a vehicle's owner manual as a PDF, based on the vin, brand and year passed in the intent.
 * On create it starts the manual lookup in a coroutine and observes the view model. When a manual
 * arrives it is stored, downloaded into the cache directory and the download button appears. Any
 * file emitted on downloadedFile is rendered in the PDF view. The stored manual is later read by
 * the download button, which emails it, and by a tap on the PDF, which opens it through the
 * router.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.pdfview.PDFView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import java.io.File
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.UserSession
import unnamed.VehicleInsuranceViewModel
class UserManualKatalogActivity : BaseActivity() {

    private val viewModel: VehicleInsuranceViewModel by viewModel()
    private val analytics: NavigationRouter by inject()
    private var vin: String? = null
    private var brandName: String? = null
    private var carYear: String? = null
    /**
     * Set only when the view model delivers a manual; both click handlers read it, so before that
     * they have nothing to act on.
     */
    private var ownerManual: OwnerManual.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_manual_katalog)

        // These extra keys must match the ones used by whoever starts this screen; a missing extra
        // leaves its field null.
        vin = intent.getStringExtra("vin")
        brandName = intent.getStringExtra("BRAND_NAME")
        carYear = intent.getStringExtra("CAR_YEAR")

        observeViewModel()
        setupClickListener()

        logMoengageEvent("Owner Manual Preview") {
            add("success_status" to "Owner Manual Preview")
            add("car_model" to brandName)
            add("year_car" to carYear)
        }
    }

    private fun observeViewModel() {
        // The activity itself is the coroutine scope here
        launch {
            // The lookup runs only when both year and brand were passed, and the year text must be
            // numeric, e.g. "2021" becomes 2021.
            if (carYear != null && brandName != null) {
                viewModel.getOwnerManual(vin!!, carYear!!.toInt(), brandName!!)
            }
        }
        // Each observer is bound to this activity's lifecycle, so updates are only delivered while
        // it is active.
        viewModel.ownerManual.observe(this, ::onOwnerManualLoaded)

        viewModel.popupLoading.observe(this, ::onLoadingChanged)
        viewModel.downloadedFile.observe(this, ::onFileReady)
        viewModel.errorEventData.observe(this, ::onResultEvent)

        // The string emitted on viewModel.vin is shown as a message and logged as a successful
        // download.
        viewModel.vin.observe(this) { onUrlReceived(it) }
    }

    private fun onOwnerManualLoaded(data: OwnerManual.Data) {
        ownerManual = data
        Logger.log("usermanual 1 = $data")
        // The downloaded file comes back through downloadedFile and is rendered by onFileReady.
        viewModel.downloadOwnerManual(cacheDir, data)
        findViewById<Button>(R.id.btn_download).visibility = View.VISIBLE
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.pb_pdf_loader).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun onFileReady(file: File) {
        findViewById<PDFView>(R.id.pdf_view).fromFile(file).show()
    }

    private fun onUrlReceived(url: String) {
        showMessage(url)
        logMoengageEvent("Owner Manual Download") {
            add("current_page" to "Owner Manual Preview")
            add("success_status" to true)
            add("car_model" to brandName)
            add("year_car" to carYear)
        }
    }

    private fun onBackClicked(view: View) {
        finish()

    }

    private fun setupClickListener() {

        findViewById<Button>(R.id.btn_download).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                val sessionToken = UserSession.instance.sessionToken
                // Without a session token, a tap does nothing.
                if (sessionToken != null) {

                    launch {
                        viewModel.sendToEmail(ownerManual?.id!!, sessionToken)
                    }
                }
            }
        })

        findViewById<PDFView>(R.id.pdf_view).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                ownerManual?.let { manual ->
                    Logger.log("usermanual 2 = " +manual.file_url)
                    // Along with the file URL, the model, the year and the "Owner_Manual" label
                    // are passed to the router.
                    analytics.openPdf(this@UserManualKatalogActivity,manual.file_url.toString(),manual.model,manual.year,"Owner_Manual")
                }
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view ->
            onBackClicked(
                view
            )
        }
    }

}
