/*
 * Displays the vehicle inspection (PDI) document for the SPK record passed in the "data_tracker"
 * intent extra, and lets the user pick units whose inspection documents should be opened. onCreate
 * inflates the layout and then binds views, builds the unit dialog, registers observers and wires
 * listeners; the listeners read lateinit views, so setupViews must run first. PdiViewModel drives
 * the data: downloadPdi yields pdiResult, which is passed back into loadPdf, and the resulting
 * pdfFile is rendered while loadingStateData toggles the spinner. Unit selection state lives in
 * the view model, and the adapter is reloaded from its dialogItems after each bulk change.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pdfview.PDFView

import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.spktracker.model.HistoryX
import id.co.sellara.mitsubishimotors.features.spktracker.model.PDIResultModule
import id.co.sellara.mitsubishimotors.features.spktracker.model.SpkDetailModel

import java.io.File

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.PdiViewModel
import unnamed.ResultEvent
import unnamed.SpkDialogAdapter
import unnamed.editTextFlow
import unnamed.hide
import unnamed.show

class EPDIActivity : BaseActivity() {

    private lateinit var toolbar: androidx.appcompat.widget.Toolbar
    private lateinit var ivCheck: ImageView
    private lateinit var btnSelectAll: TextView
    private lateinit var pbLoading: ProgressBar
    private lateinit var btnConfirmVehicle: Button
    private lateinit var btnContactUs: Button
    private lateinit var btnContent: Button
    private lateinit var pdfRenderView: PDFView
    private lateinit var groupMainContent: Group

    private lateinit var dialog: AlertDialog
    private lateinit var builder: AlertDialog.Builder
    private lateinit var ivCloseViewDialog: ImageView
    private lateinit var etSearchPDI: EditText
    private lateinit var tvTotalUnit: TextView
    private lateinit var rvListViewDialog: RecyclerView
    private lateinit var btnOkViewDialog: Button

    /**
     * One adapter instance is shared by the dialog's RecyclerView, the search filter and the
     * per-item check listener, so all three see the same list.
     */
    private val adapter = SpkDialogAdapter()

    /**
     * Mirrors the ivCheck toggle. ivCheck flips it, and btnSelectAll forces it to true.
     */
    private var selectAll = false
    private var pdfPath: String? = null
    /**
     * Set to true once any tracking history entry has reached process sequence 3. It is read after
     * the confirm tap.
     */
    private var eligible = false

    /**
     * Koin-injected router used to open the contact screen and the PDI document screen.
     */
    private val contactViewModel: NavigationRouter by inject()

    /**
     * Starts as true and is cleared by the five-second coroutine in onCreate. onPause reads it to
     * decide whether to log a bounce.
     */
    private var bounced = true

    // -------------------------------------------------------------------------
    // VIEW MODEL
    // -------------------------------------------------------------------------

    private val pdiViewModel: PdiViewModel by viewModel()

    // -------------------------------------------------------------------------
    // LIFECYCLE
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because findViewById on the activity's views
        // needs it inflated.
        setContentView(R.layout.activityEpdi)

        setupViews()
        setupObservers()
        setupClickListeners()
        logPageView()

        // Leaving within the first five seconds counts as a bounce
        launch {
            delay(5000)
            bounced = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add("refresh")?.apply {
            setIcon(R.drawable.icRefresh)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                // The SPK is re-read from the intent on every tap. The non-null assertion throws
                // if the extra is missing.
                val spkDetail = this@EPDIActivity.intent.getParcelableExtra<SpkDetailModel>("data_tracker")!!

                // Any values this posts to the LiveData registered in setupObservers reach the
                // same callbacks as the first load.
                pdiViewModel.refreshData(spkDetail)
                true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        // Fires for any pause within the first five seconds, including one caused by opening
        // EPDIDetailActivity or the contact screen. Pauses after that log nothing.
        if (bounced) {
            logPage("Cek Dokumen Inspeksi Kendaraan - Bounced") {
                add("current_page" to "Dokumen Inspeksi Kendaraan")
            }
        }
        super.onPause()
    }

    // -------------------------------------------------------------------------
    // SETUP
    // -------------------------------------------------------------------------

    private fun setupObservers() {
        Logger.debug("data tracker = %s", intent?.getParcelableExtra<SpkDetailModel>("data_tracker"))
        // The activity cannot run without this extra: the non-null assertion throws a
        // NullPointerException when it is absent.
        val spkDetailed = intent?.getParcelableExtra<SpkDetailModel>("data_tracker")!!

        // The download starts before any observer is attached. This works because LiveData hands
        // its latest value to an observer once the activity becomes active, so an early result is
        // still delivered.
        pdiViewModel.downloadPdi(spkDetailed,cacheDir)
        // Loading State
        pdiViewModel.loadingStateData.observe(
            this,
            ::onLoadingChanged
        )
            // Success State
            pdiViewModel.pdiResult.observe(
                this,
            ::onPdiModuleReceived
            )

            // Error State
            pdiViewModel.errorEventData.observe(
                this,
            ::onStateUpdated
            )

        // Success State
        pdiViewModel.pdfFile.observe(
            this,
            ::onPdfFileReady
            )

            // Progress Message
            pdiViewModel.statusMessage.observe(
                this,
                ::onProgressChanged
            )

            // UI State
            pdiViewModel.spkDetail.observe(
                this,
                ::onSpkDetailReceived
            )
    }

    private fun onLoadingChanged(isLoading: Boolean) {

        // The spinner and the main content group are mutually exclusive: loading hides the
        // content, and finishing shows it again.
        if (isLoading) {
            pbLoading.show()
            groupMainContent.hide()
        } else {
            pbLoading.hide()
            groupMainContent.show()
        }
    }

    private fun onPdiModuleReceived(module: PDIResultModule?) {
        // Null modules are ignored. A non-null module chains straight into loadPdf with the same
        // cacheDir, and its output arrives through pdfFile.
        module?.let {
            pdiViewModel.loadPdf(cacheDir, it)
        }
    }

    private fun onStateUpdated(state: ResultEvent) {
        // Every error event is routed to handleErrorState without any filtering.
        handleErrorState(state)
    }

    private fun onPdfFileReady(file: File) {
        // The absolute path is stored before rendering, so it stays available even if rendering
        // fails.
        pdfPath = file.absolutePath

        pdfRenderView
            .fromFile(file)
            .show()
    }

    private fun onProgressChanged(progress: String) {
        // For example, a progress value of "2/5" shows as "Progres Dokumen Inspeksi Kendaraan
        // 2/5".
        val message = "Progres Dokumen Inspeksi Kendaraan $progress"

        // The title view is looked up on every update rather than kept in a field.
        findViewById<TextView>(
            R.id.tvProgressTitle
        ).text = message
    }

    private fun onSpkDetailReceived(data: SpkDetailModel) {
        // Each spkDetail emission restarts the download with the emitted data, in place of the
        // intent's copy.
        pdiViewModel.downloadPdi(data,cacheDir) }


    /**
     * The lint warning is suppressed because the dialog view is inflated with a null parent; the
     * AlertDialog supplies the parent when it is shown.
     */
    @SuppressLint("InflateParams")
    private fun setupViews() {
        val inflater = LayoutInflater.from(this)

        val dialogView = inflater.inflate(
            R.layout.dialogSelectUnit,
            null
        )

        builder = AlertDialog.Builder(this)

        builder
            .setView(dialogView)
            .setCancelable(false)

        // The dialog is created once here and reused. showDialog and dismissDialog only toggle its
        // visibility.
        dialog = builder.create()

        ivCloseViewDialog = dialogView.findViewById(
            R.id.ivCloseViewDialog
        )

        etSearchPDI = dialogView.findViewById(
            R.id.etSearchPDI
        )

        tvTotalUnit = dialogView.findViewById(
            R.id.tvTotalUnit
        )

        rvListViewDialog = dialogView.findViewById(
            R.id.rvListViewDialog
        )

        btnOkViewDialog = dialogView.findViewById(
            R.id.btnOkViewDialog
        )

        btnSelectAll = dialogView.findViewById(
            R.id.btnSelectAll
        )

        // This must follow the dialog lookups above, because it writes tvTotalUnit and configures
        // rvListViewDialog.
        populateSpkData()

        // Main Layout
        groupMainContent = findViewById(
            R.id.groupMainContent
        )

        toolbar = findViewById(
            R.id.toolbar
        )

        ivCheck = findViewById(
            R.id.ivCheck
        )

        pbLoading = findViewById(
            R.id.pbLoading
        )

        pdfRenderView = findViewById(
            R.id.pdfRenderView
        )

        val layoutButton: ConstraintLayout = findViewById(R.id.layoutButton)

        btnConfirmVehicle = findViewById(
            R.id.btnConfirmVehicle
        )

        btnContactUs = findViewById(
            R.id.btnContactUs
        )

        btnContent = findViewById(
            R.id.btnContent
        )


        // Making the toolbar the action bar is what lets the refresh item from onCreateOptionsMenu
        // appear in it.
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun populateSpkData() {

        // A null result from loadDialogItems becomes an empty list, so the adapter never receives
        // null.
        adapter.setItems(
            pdiViewModel.loadDialogItems(
                intent?.getParcelableExtra("data_tracker")!!
            ).orEmpty()
        )

        // The count comes from a second, unfiltered load, so searching never changes it. For
        // example, three items give "Total: 3 Units", and an empty result gives "Total: 0 Units".
        tvTotalUnit.text =
            "Total: ${
                pdiViewModel.loadDialogItems(
                    spkDetail = intent?.getParcelableExtra("data_tracker")!!
                ).orEmpty().size
            } Units"

        setupRecyclerView()
        observeSearchText()
    }

    private fun setupRecyclerView() {

        with(rvListViewDialog) {
            // A vertical list that is not reversed.
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )

            adapter = this@EPDIActivity.adapter
        }
    }

    private fun observeSearchText() {

        launch {

            // Each text emission re-filters the adapter's items. The collector lives as long as
            // the coroutine scope that launch uses.
            etSearchPDI.editTextFlow
                .collect { query ->

                    adapter.filter(query)
                }
        }
    }

    private fun setupClickListeners() {

        ivCheck.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {

                // The toggle result becomes the new selectAll value. The adapter is reloaded from
                // dialogItems so every checkbox matches the view model's selection.
                selectAll = if (selectAll) {

                    ivCheck.setImageResource(
                        R.drawable.icUnchecked
                    )

                    pdiViewModel.deselectAll()
                    adapter.setItems(pdiViewModel.dialogItems)

                    false

                } else {

                    ivCheck.setImageResource(
                        R.drawable.icChecked
                    )

                    pdiViewModel.selectAll()
                    adapter.setItems(pdiViewModel.dialogItems)

                    true
                }
            }
        })

        // This only selects. It also sets the selectAll flag and the ivCheck icon, so the next
        // ivCheck tap clears the selection.
        btnSelectAll.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                pdiViewModel.selectAll()
                adapter.setItems(pdiViewModel.dialogItems)
                ivCheck.setImageResource(R.drawable.icChecked)
                selectAll = true
            }
        })

        btnConfirmVehicle.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // Eligibility means any history entry at sequence 3. For example, sequences 1, 2,
                // 3 open the dialog after the 500 ms delay, while 1, 2 only show the "in process"
                // toast.
                var spkDetailed = intent?.getParcelableExtra<SpkDetailModel>("data_tracker")!!

                for (track in spkDetailed.tracking_status.history) {
                    if (track.current_process_sequence == 3) {
                        eligible = true
                    }
                }

                launch {
                    delay(500)
                    if (eligible) {
                        showDialog()
                    } else {
                        showToast("PDI masih dalam proses, silahkan cek kembali satu jam ke depan")
                    }
                }
            }
        })

        btnContent.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                openPdiDetail()
            }
        })

        ivCloseViewDialog.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismissDialog()
            }
        })

        btnOkViewDialog.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                downloadPdi()
            }
        })

        // Single checkbox changes only update the view model; the adapter is not reloaded here.
        adapter.setOnCheckListener { isChecked, model ->

            pdiViewModel.setItemChecked(
                isChecked,
                model
            )
        }

        btnContactUs.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val spkDetailed = intent?.getParcelableExtra<SpkDetailModel>("data_tracker")!!

                // Only the SPK's car_variant is passed along to the contact screen.
                contactViewModel.openContactUs(
                    this@EPDIActivity,
                    spkDetailed.car_variant
                )
            }
        })
    }

    private fun downloadPdi() {
        // With nothing checked, a toast is shown and the dialog stays open.
        if (!pdiViewModel.isAnyChecked()) {
            showToast("Belum ada Unit yang dipilih")
            return
        }

        val spkDetailed = intent?.getParcelableExtra<SpkDetailModel>("data_tracker")!!

        // Keeps history entries whose vin is among the checked chassis numbers and whose pdi_file
        // is non-empty. For example, if VINs A and B are checked and only A has a file, the list
        // holds A; if neither has one, it is empty.
        val list: List<HistoryX> = spkDetailed.tracking_status.history.filter { historyx: HistoryX ->
            pdiViewModel.checkedChassisNumbers.contains(historyx.vin)
        }.filter { history ->
            history.pdi_file.isNotEmpty()
        }

        if(list.isNotEmpty()){
            dialog.dismiss()
            // The dialog is dismissed first. The router then receives every checked chassis
            // number, not just the filtered entries, together with the SPK id as a string.
            contactViewModel.openPdiDocument(
                this@EPDIActivity,
                pdiViewModel.checkedChassisNumbers,
                spkDetailed.id.toString(),
            )
        }else {
            // Reached when none of the checked units has a pdi_file yet.
            showToast("PDI belum diterima oleh sistem.")
        }
    }

    private fun openPdiDetail() {
        val spkDetailed = intent?.getParcelableExtra<SpkDetailModel>("data_tracker")!!
        val intent =
            Intent(this@EPDIActivity, EPDIDetailActivity::class.java)

        // The detail screen receives the same SPK object, but under the key "data_spk" rather than
        // "data_tracker".
        intent.putExtra("data_spk", spkDetailed)
        startActivity(intent)
    }

    // -------------------------------------------------------------------------
    // HELPERS
    // -------------------------------------------------------------------------

    private fun showDialog() {
        dialog.show()
    }

    private fun dismissDialog() {
        dialog.dismiss()
    }

    private fun logPageView() {
        // This uses the same page parameter as the bounce event in onPause; only the event name
        // differs.
        logPage("Cek Dokumen Inspeksi Kendaraan") {
            add("current_page" to "Dokumen Inspeksi Kendaraan")
        }
    }

    companion object
}
