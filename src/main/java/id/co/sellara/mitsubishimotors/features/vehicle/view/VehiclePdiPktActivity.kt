/*
 * Shows the PDI or PKT PDF for one vehicle, picked by the "vin" and "type" intent extras, and uses
 * it to gate a warranty-activation step. onCreate calls initViews, then bindObservers, then
 * initializeData, so the LiveData observers exist before the view model starts the fetch and
 * publishes loading state, the file or an error. When PdiPktViewModel delivers the file,
 * onFileReady renders it, marks it as downloaded and makes it tappable to open
 * VehiclePdiPktDetailActivity. The activation button moves on to VehicleSignatureActivity only
 * when both flags, checked and downloaded, are true.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.pdfview.PDFView
import java.io.File
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.ResultEvent
import unnamed.InjectedDependency
import unnamed.Logger
import unnamed.PdiPktViewModel
import unnamed.R
import unnamed.hide
import unnamed.setTextRes
import unnamed.show

class VehiclePdiPktActivity : BaseActivity() {
    companion object

    private lateinit var downloadButton: Button
    private lateinit var checkImage: AppCompatImageView

    /**
     * Changed only by the checkImage listener; it starts false, so activation needs an explicit
     * tick first.
     */
    private var checked = false
    /**
     * Set only in onFileReady, so it stays false while the file has not arrived or if the fetch
     * fails, which blocks the signature step.
     */
    private var downloaded = false

    private lateinit var toolbar: Toolbar
    private lateinit var titleText: TextView
    private lateinit var descriptionOne: TextView
    private lateinit var descriptionTwo: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var pdfView: PDFView

    private val pdiViewModel by viewModel<PdiPktViewModel>()

    // Resolved through Koin but not used by this screen
    private val injectedDependency by inject<InjectedDependency>()

    private fun initializeData() {
        launch {
            // The VIN goes through a string template, so a missing extra is sent as the text
            // "null" rather than as null. The boolean is true only for an exact "PDI"; "PKT", any
            // other value or a missing type all ask for the PKT file.
            pdiViewModel.getPDIorPKTFile(
                "${intent.getStringExtra("vin")}",
                intent.getStringExtra("type").equals("PDI"),
                cacheDir
            )
        }
    }

    private fun bindObservers() {
        pdiViewModel.getLoadingStateData().observe(this) { onLoadingChanged(it) }
        pdiViewModel.file.observe(this) { onFileReady(it) }
        downloadButton.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // Uses the same VIN and "PDI" mapping as initializeData, so this request names the
                // same document that is being displayed.
                pdiViewModel.downloadToEmail(
                    "${intent.getStringExtra("vin")}",
                    intent.getStringExtra("type").equals("PDI")
                )
            }
        })

        // Errors are passed unchanged to onResultEvent through onPdfStateChanged.
        pdiViewModel.getErrorEventData().observe(this) { onPdfStateChanged(it) }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        progressBar.isVisible = isLoading
    }

    private fun onFileReady(file: File) {
        Logger.d(file.absolutePath)
        downloaded = true
        // The button is made visible once a file exists, then hidden again when isConfirm is true,
        // in line with the hide already done in initViews.
        this.downloadButton.show()
        if (intent.getBooleanExtra("isConfirm", false)) {
            downloadButton.hide()
        }

        this.progressBar.hide()
        // Each delivered file replaces the rendered document and registers a new tap listener that
        // captures this file's path for the detail screen.
        this.pdfView.fromFile(file).show()
        pdfView.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                ActivityNavigator.startActivity(
                    this@VehiclePdiPktActivity,
                    VehiclePdiPktDetailActivity::class.java,
                    arrayOf(
                        "path_file" to file.absolutePath,
                        "type" to intent.getStringExtra("type")
                    )
                )
            }
        })
    }

    private fun onPdfStateChanged(result: ResultEvent) {
        onResultEvent(result)
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    /**
     * Logs an event named by title, with the page name and the VIN attached; a missing VIN extra
     * is passed as null.
     */
    private fun trackPage(title: String, pageName: String) {
        setMoengageLogEvent(title) {
            add("current_page" to pageName)
            add("vin" to intent.getStringExtra("vin"))
        }
    }

    private fun initViews() {
        // Because of the safe call and the comparison with false, the button row and the terms
        // block are shown only when active_warranty is explicitly false; when it is absent, the
        // default of true leaves them as the layout defines them.
        if (intent?.getBooleanExtra("active_warranty", true) == false) {
            findViewById<LinearLayout>(R.id.container_button).show()
            findViewById<ConstraintLayout>(R.id.cl_terms).show()
        }
        toolbar = findViewById(R.id.toolbar_my_vehicle)
        titleText = findViewById(R.id.text_view_toolbar_title_my_vehicle)
        descriptionOne = findViewById(R.id.desc1)
        descriptionTwo = findViewById(R.id.desc2)
        progressBar = findViewById(R.id.pb_pdi_pkt)
        pdfView = findViewById(R.id.pdf_view)
        downloadButton = findViewById(R.id.btn_download)

        setupToolbar()
        // Adds text to whatever label the layout gives the button, so running initViews a second
        // time would add it twice.
        downloadButton.append(" File")
        checkImage = findViewById(R.id.iv_check)
        // Only an exact "PKT" swaps in the PKT title and descriptions; any other value keeps the
        // layout's texts and is tracked under the other page name.
        if (intent.getStringExtra("type") == "PKT") {
            titleText.setTextRes(R.string.title_pkt)
            descriptionOne.setTextRes(R.string.desc1_pkt)
            descriptionTwo.setTextRes(R.string.desc2_pkt)
            trackPage("Dokumen Inspeksi Kendaraan", "Dokumen Inspeksi Kendaraan")
        } else {
            trackPage("Dokumen Penyerahan Kendaraan", "Dokumen Penyerahan Kendaraan")
        }
        if (intent.getBooleanExtra("isConfirm", false)) {
            downloadButton.hide()
        }

        findViewById<Button>(R.id.btn_active_warranty).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // The checkbox is tested first, so when it is not ticked the consent message
                // appears even if the file has already arrived.
                if (checked) {
                    if (downloaded) {
                        ActivityNavigator.startActivity(
                            this@VehiclePdiPktActivity,
                            VehicleSignatureActivity::class.java,
                            arrayOf("data_vin" to "${intent.getStringExtra("vin")}")
                        )
                    } else {
                        showMessage("PDI belum diterima oleh sistem.")
                    }
                } else {
                    showMessage("Mohon untuk mencentang persetujuan inspeksi kendaraan terlebih dahulu")
                }
            }

        })

        checkImage.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // Changes the flag and the icon together, so the image stays in step with checked.
                if (checked) {
                    checkImage.setImageResource(R.drawable.ic_btn_uncheck)
                    checked = false
                } else {
                    checkImage.setImageResource(R.drawable.ic_btn_check)
                    checked = true
                }
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (intent?.getBooleanExtra("isBack", false) == true)
            finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_pdi_pkt)
        initViews()

        bindObservers()
        initializeData()
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }
}
