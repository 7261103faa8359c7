/*
 * Runs an order-number search screen that starts on an entry layout and switches to a results
 * layout once a search starts or a non-empty result list arrives. Searches come from the submit
 * button, a touch on the trailing drawable of either text field, the keyboard search action and
 * the search icon. Each trims the text, puts an error on the field when it is blank, and otherwise
 * hides the keyboard and calls viewModel.searchSPK, most of them after logging a tracking event.
 * LiveData from the view model drives the progress bar, the result list and the layout switch, and
 * adapter callbacks send cancel and delete requests to the view model and detail requests to the
 * router. A bounce flag is cleared five seconds after creation, and a pause before then logs a
 * bounce event.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.SPKSearchViewModel
import unnamed.SpkTrackerSearchAdapter
import unnamed.WebViewDialogFragment
import unnamed.getViewModel
import unnamed.hide
import unnamed.inject
import unnamed.show

class SPKInputActivity : BaseActivity() {
    /**
     * Built on first access with no locking, so it must only be read from the main thread; the
     * first read is observeViewModel during onCreate.
     */
    private val viewModel: SPKSearchViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<SPKSearchViewModel>()
    }
    private val navigationRouter: NavigationRouter by inject()

    private lateinit var toolbar: Toolbar
    private lateinit var clFirstView: ConstraintLayout
    private lateinit var clSecondView: ConstraintLayout
    private lateinit var backgroundButton: View
    private lateinit var etInputSPKFirstView: EditText
    private lateinit var etInputSPKSecondView: EditText
    private lateinit var ivSearchSPK: ImageView
    private lateinit var btnCekPanduan: Button
    private lateinit var pbLoadingInputSPK: ProgressBar
    private lateinit var recyclerSPKResult: RecyclerView
    /**
     * Stays true until bounceTrack clears it 5000 ms after onCreate and is never set back, so only
     * pauses inside that window log a bounce.
     */
    private var isBounceTracking = true

    private val adapter = SpkTrackerSearchAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spk_input)

        setMoengageLogEvent("Lacak Pesanan Kendaraan") {
            add("current_page" to "Lacak Pesananan Kendaraan")
        }

        // bindViews runs first so every lateinit view and listener is set before the observers
        // registered next can touch them.
        bindViews()
        observeViewModel()
        bounceTrack()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Refresh reloads history only while the results layout is visible; the click listener
        // returns true so the click counts as handled.
        menu?.add("refresh")?.apply {
            setIcon(R.drawable.ic_loop)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                if (clSecondView.isVisible) {
                    viewModel.loadHistory()
                }
                true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()
        // Any pause inside the first five seconds counts, whatever its cause, including navigation
        // started from this screen.
        if (isBounceTracking == true) {
            setMoengageLogEvent("Lacak Pesanan Kendaraan - Bounced") {
                add("current_page" to "Lacak Pesananan Kendaraan")
            }
        }
    }

    // Leaving within the first five seconds counts as a bounce
    private fun bounceTrack() {
        launch {
            // The delay suspends rather than blocks, so the UI keeps responding while the window
            // runs.
            delay(5000)
            isBounceTracking = false
        }
    }

    private fun observeViewModel() {
        // History loads at start and its items arrive through searchResults, so a non-empty
        // history moves the screen to the second layout without a search.
        viewModel.loadHistory()
        viewModel.resultEvent.observe(this) { result ->
            handleResultEvent(result)
        }
        viewModel.isLoading.observe(this) { isLoading ->
            pbLoadingInputSPK.isVisible = isLoading
        }
        // A null list hides the results. An empty list shows an empty list but keeps the current
        // layout. A non-empty one switches layouts: for example, a history of 3 items fills the
        // adapter with 3 rows, hides the entry layout and shows the results layout.
        viewModel.searchResults.observe(this) { results ->
            if (results != null){
                Logger.debug(">>>>>>> "+ results.size)
                adapter.updateItems(results)
                recyclerSPKResult.show()
                // The progress bar is hidden here directly, apart from the isLoading observer, so
                // it ends hidden whenever a list or null arrives.
                pbLoadingInputSPK.hide()
                if (results.isNotEmpty()){
                    clFirstView.hide()
                    backgroundButton.hide()
                    clSecondView.show()
                }
            }else{
                recyclerSPKResult.hide()
                pbLoadingInputSPK.hide()
            }
        }
    }


    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar)

        clFirstView = findViewById(R.id.cl_first_view)
        backgroundButton = findViewById(R.id.view_background)

        clSecondView = findViewById(R.id.cl_second_view)

        etInputSPKFirstView = findViewById(R.id.et_spk_number_first_view)
        etInputSPKSecondView = findViewById(R.id.et_spk_number_second_view)
        ivSearchSPK = findViewById(R.id.iv_search_spk)
        pbLoadingInputSPK = findViewById(R.id.pb_loading_input_spk)
        recyclerSPKResult = findViewById(R.id.rv_s_p_k_search)
        btnCekPanduan = findViewById(R.id.button_cek_panduan)

        setupRecyclerView()
        setupToolbar()
        setupSubmitButton()
        onButtonSubmitSPKClicked()
    }

    private fun setupRecyclerView() {
        recyclerSPKResult.adapter = adapter
        recyclerSPKResult.setHasFixedSize(true)
        recyclerSPKResult.layoutManager =
            LinearLayoutManager(recyclerSPKResult.context, RecyclerView.VERTICAL, false)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * The touch listeners below never call performClick, which is what this suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupSubmitButton() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val keyword = etInputSPKFirstView.text.toString().trim()

                if (keyword.isEmpty()) {
                    etInputSPKFirstView.error = "This field cannot be empty"
                } else {
                    searchSPK(keyword)
                }
            }
        })

        // Releasing a touch on the trailing drawable submits the keyword
        etInputSPKFirstView.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP && event.rawX >= (etInputSPKFirstView.right - etInputSPKFirstView.compoundDrawables[2].bounds.width())) {
                // compoundDrawables[2] is the right-hand drawable. With right at 1000 and a
                // 48-wide drawable, a release at rawX 952 or more submits. The listener returns
                // false, so the field still handles the touch for focus and the cursor.
                val keyword = etInputSPKFirstView.text.toString().trim()
                if (keyword.isEmpty()) {
                    etInputSPKFirstView.error = "This field cannot be empty"
                } else {
                    searchSPK(keyword)
                }
            }
            false
        }

        // Same trailing-drawable check for the second field. It goes through searchSPK too, which
        // writes the keyword back into this field and shows the results layout again.
        etInputSPKSecondView.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP && event.rawX >= (etInputSPKSecondView.right - etInputSPKSecondView.compoundDrawables[2].bounds.width())) {
                val keyword = etInputSPKSecondView.text.toString().trim()
                if (keyword.isEmpty()) {
                    etInputSPKSecondView.error = "This field cannot be empty"
                } else {
                    searchSPK(keyword)
                }
            }
            false
        }

        btnCekPanduan.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // Opens the guide as a dialog tagged "webview".
                WebViewDialogFragment.newInstance().show(supportFragmentManager, "webview")
            }
        })
    }

    private fun onButtonSubmitSPKClicked() {
        // Returns true for every editor action, not only search, so the field's default handling
        // of other actions is consumed as well. Unlike searchSPK, this path neither switches
        // layouts nor rewrites the field.
        etInputSPKSecondView.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = etInputSPKSecondView.text.toString().trim()
                if (keyword.isEmpty()) {
                    etInputSPKSecondView.error = "This field cannot be empty"
                } else {
                    launch {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                        setMoengageLogEvent("Lacak Pesanan Kendaraan - Form") {
                            add("current_page" to "Lacak Pesananan Kendaraan")
                            add("keyword" to keyword)
                        }
                        viewModel.searchSPK(keyword)
                    }
                }
            }
            true
        }

        // The icon path hides the keyboard and searches but logs no tracking event, unlike the
        // keyboard action above.
        ivSearchSPK.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val keyword = etInputSPKSecondView.text.toString().trim()
                if (keyword.isEmpty()) {
                    etInputSPKSecondView.error = "This field cannot be empty"
                } else {
                    launch {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                        viewModel.searchSPK(keyword)
                    }
                }
            }
        })

        // An item click cancels the order and the delete callback calls cancelSPKDetails; both run
        // in coroutines because the view-model calls are launched from a coroutine.
        adapter.setItemClickListener { orderId ->
            launch {
                viewModel.cancelSPK(orderId)
            }
        }
        adapter.setDeleteListener { orderId ->
            launch {
                viewModel.cancelSPKDetails(orderId)
            }
        }
        // The detail callback hands the car name and dealer id to the router, which uses this
        // activity as its context.
        adapter.setDetailListener { carName,dealerId ->
            navigationRouter.openCarDetail(this, carName,dealerId)
        }
    }

    /**
     * Shared by the submit button and both drawable touches. It switches to the results layout
     * before any result arrives, so the loading indicator shows on the second layout.
     */
    private fun searchSPK(keyword: String) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

        clFirstView.hide()
        backgroundButton.hide()
        clSecondView.show()

        // also set value to second form text
        etInputSPKSecondView.setText(keyword)

        launch {

            // track event
            setMoengageLogEvent("Lacak Pesanan Kendaraan - Form") {
                add("current_page" to "Lacak Pesananan Kendaraan")
                add("keyword" to keyword)
            }

            viewModel.searchSPK(keyword)
        }
    }
}
