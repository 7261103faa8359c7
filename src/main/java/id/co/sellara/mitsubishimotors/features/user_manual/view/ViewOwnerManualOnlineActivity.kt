/*
 * Shows an owner's manual PDF in a pager, one fragment per page, with the download and processing
 * handed to a view model. onCreate reads the URL, name and year from the intent, sets up the
 * toolbar, then starts processing and subscribes to the view model's LiveData streams. The PDF
 * stream sets the page labels and the adapter, the loading stream toggles the progress bar, and
 * the error stream offers a retry. A toolbar search sends queries to the view model, and a bottom
 * sheet jumps to a typed page number using the currentPage and pageCount fields.
 */
package id.co.sellara.mitsubishimotors.features.user_manual.view

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import id.co.sellara.mitsubishimotors.R
import java.io.File
import kotlinx.android.synthetic.main.activity_owner_manual_online.*
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.Logger
import unnamed.PdfPageFragments
import unnamed.ResultState
import unnamed.SearchUtils
import unnamed.TabPagerAdapter
import unnamed.UserManualViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.addPageSelectedListener
import unnamed.buildAlertDialog
import unnamed.handleResult
import unnamed.getViewModel

class ViewOwnerManualOnlineActivity : BaseActivity() {

    /**
     * Set in onCreate from intent extras; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var url: String
    lateinit var name: String
    /**
     * Stays -1 when the intent carries no year extra, and is passed on as is to the view model and
     * the logged event.
     */
    private var year: Int = -1
    /**
     * Page numbers here are 1-based, while the pager's positions are 0-based; both fields feed the
     * labels in the page-jump bottom sheet.
     */
    private var currentPage = 1
    private var pageCount = 1

    /**
     * Resolved on first use without locking and scoped to this activity through
     * ViewModelOwner.from(this, this).
     */
    private val viewModel: UserManualViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, UserManualViewModel::class, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_owner_manual_online)

        // The !! throws if the caller left out either the URL or the name extra.
        url = intent.getStringExtra("owner_manual_URL")!!
        name = intent.getStringExtra("owner_manual_NAME")!!
        year = intent.getIntExtra("owner_manual_YEAR", -1)

        // setupViews runs first so the toolbar title exists before loading starts; loadDocument
        // both starts processing and registers the observers.
        setupViews()
        buildDialog()
        loadDocument()
        setMoengageLogEvent("Owner Manual Baca Online") {
            add("current_page" to "Owner Manual Baca Online")
            add("success_status" to true)
            add("car_model" to name)
            add("year_car" to year)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.owner_manual_online_menu, menu)

        val searchItem = menu?.findItem(R.id.action_search)
        // A missing search item makes this cast throw, because the result of the safe call is cast
        // to a non-null SearchView.
        val searchView = searchItem?.actionView as SearchView
        val searchManager = SearchUtils.getSearchManager(this)
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.queryHint = "Cari dalam dokumen"

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Only clearing the text resets the search; other edits do nothing until the query
                // is submitted.
                if (newText.isEmpty()) viewModel.setSearchQuery("")
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                Logger.verbose(query)
                // An empty submit leaves the current query as it is; returning true marks the
                // submit as handled.
                if (query.isNotEmpty()) {
                    viewModel.setSearchQuery(query)
                }
                searchView.clearFocus()
                return true
            }

        })

        // Returns true from onSearchClosed, which tells SearchView to skip its default
        // clear-and-collapse behavior after the query is reset.
        searchView.setOnCloseListener {
            onSearchClosed()
        }

        return true
    }

    private fun onPdfFileReady(file: File?) {
        Logger.verbose("file -> ${file?.absolutePath}")
        // The page count comes from the view model, not from the file passed in, which is only
        // logged.
        tv_total_page.text = viewModel.pdfPageCount.toString()
        pageCount = viewModel.pdfPageCount
        tv_current_page.text = "1"
        pdf_view_pager.apply {
            // The adapter is built only on the first emission; later emissions refresh the labels
            // but keep the existing adapter.
            if (adapter == null) {
                adapter = TabPagerAdapter(viewModel.pdfPageCount, supportFragmentManager).apply {
                    setPageFactory { position ->
                        PdfPageFragments.create(position) to "pdf"
                    }
                }
            }
        }
        // Converts the 0-based page index to the 1-based number shown, so index 4 displays "5".
        pdf_view_pager.addPageSelectedListener { page ->
            tv_current_page.text = (page + 1).toString()
            currentPage = page + 1
        }
    }

    private val results = Observer<ResultState> { result ->
        handleResult(result)
    }

    private val loadingState = Observer<Boolean?> { state ->
        pb_loading.visibility = if (state == true) View.VISIBLE else View.GONE
    }

    private val erroronState = Observer<UserManualViewModel.ViewState?> { state ->
        Logger.debug("RETRY")
        // Only the Retry state opens a dialog; any other state is just logged.
        if (state is UserManualViewModel.ViewState.Retry) {
            buildAlertDialog {
                setMessage(state.errorMessage)
                setNegativeText("Retry Download") {
                    // retry
                    it.dismiss()
                    // This retry passes the name extra as the last argument, whereas loadDocument
                    // passes the "name_cache" extra.
                    viewModel.onProcessData(cacheDir, url, name, year, intent.getStringExtra("owner_manual_NAME") ?: "")
                }
                setPositiveText("Back") {
                    it.dismiss()
                    finish()
                }
            }.show()
        }
    }

    private fun onSearchClosed(): Boolean {
        viewModel.setSearchQuery("")
        return true
    }

    private fun onNavigateUpClicked(v: View) {
        finish()
    }

    fun setupViews() {
        setSupportActionBar(toolbar)
        // Both branches yield the manual name.
        title = if (year <= 0) name else name

        toolbar_title.text = title
        toolbar.setNavigationOnClickListener(::onNavigateUpClicked)
        // Each throttled tap inflates a new bottom sheet and fills its labels from the current
        // fields.
        ic_search.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                val dialogView = layoutInflater.inflate(R.layout.dialog_page_search, null)
                val dialog = BottomSheetDialog(this@ViewOwnerManualOnlineActivity, R.style.BottomSheetTheme)
                dialog.setContentView(dialogView)
                dialog.show()
                // These lookups use !!, so the dialog layout must contain every view ID requested
                // here.
                val closeDialog = dialog.findViewById<ImageView>(R.id.iv_close_dialog)!!
                closeDialog.setOnClickListener(object : ClickThrottleListener() {
                    override fun onThrottledClick(clickView: View) {
                        dialog.dismiss()
                    }
                })
                dialog.findViewById<TextView>(R.id.tv_dialog_current_page)!!.text = currentPage.toString()
                dialog.findViewById<TextView>(R.id.tv_dialog_total_page)!!.text = pageCount.toString()

                val editText = dialog.findViewById<EditText>(R.id.et_page_number)!!
                editText.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                        if (dialog.findViewById<EditText>(R.id.et_page_number)!!.text.isNotEmpty()) {
                            try {
                                // The user types a 1-based page, so "3" selects item 2.
                                // Non-numeric text throws NumberFormatException, which is logged,
                                // and the sheet still closes.
                                pdf_view_pager.currentItem = dialog.findViewById<EditText>(R.id.et_page_number)!!.text.toString().toInt() - 1
                            } catch (e: Exception) {
                                Logger.error(e)
                            }
                        }
                        dialog.dismiss()
                    }
                    true
                }
                editText.setOnTouchListener { v, event ->
                    v.performClick()
                    if (event.action == MotionEvent.ACTION_UP) {
                        // An ACTION_UP whose rawX lies within the end drawable's width from the
                        // field's right edge counts as a tap on that icon.
                        if (event.rawX >= editText.right - editText.compoundDrawables[2].bounds.width()) {
                            // Blank input shows a field error and keeps the sheet open; otherwise
                            // the same 1-based conversion as the keyboard path applies.
                            if (editText.text.toString().trim().isEmpty()) {
                                editText.error = "This field cannot be empty"
                            } else {
                                try {
                                    pdf_view_pager.currentItem = editText.text.toString().toInt() - 1
                                } catch (e: Exception) {
                                    Logger.error(e)
                                }
                                dialog.dismiss()
                            }
                        }
                    }
                    // Returning false lets the EditText still handle the touch, so focus and
                    // cursor placement keep working.
                    false
                }
            }
        })
    }

    fun buildDialog() {
        AlertDialog.Builder(this)
                .apply {
                    setView(R.layout.dialog_error_alert)
                }
                .create()
    }

    fun loadDocument() {
        Logger.info("cek cacheDir data = $cacheDir url = $url name = $name")
        // The cache name comes from the "name_cache" extra and is empty when that extra is absent.
        viewModel.onProcessData(cacheDir, url, name, year, intent.getStringExtra("name_cache") ?: "")
        viewModel.apply {
            // The activity is the lifecycle owner, so LiveData delivers updates only while the
            // activity is started and drops these observers on destroy.
            pdfFileLive.observe(
                    this@ViewOwnerManualOnlineActivity,
                    Observer(::onPdfFileReady)
            )
            resultLive.observe(
                    this@ViewOwnerManualOnlineActivity,
                    results)

            loadingLive.observe(
                    this@ViewOwnerManualOnlineActivity,
                    this@ViewOwnerManualOnlineActivity.loadingState)

            errorStateLive.observe(
                    this@ViewOwnerManualOnlineActivity,
                    erroronState)
        }
    }

    companion object
}
