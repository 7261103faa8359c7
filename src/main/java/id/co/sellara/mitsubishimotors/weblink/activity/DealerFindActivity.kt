/*
 * Lets the user pick a dealer for a service booking and hands the chosen dealer's id and name back
 * to the calling screen as an activity result. onCreate builds the toolbar, then init wires the
 * search field, the dealer list and the view-model observers and starts a load of every dealer for
 * the service, and only then starts the permission flow that can trigger location-based loads.
 * Each load goes through DealerViewModel, whose LiveData streams refill dealerAdapter. The service
 * id read from the launching intent is sent with every load.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerFilter
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite
import id.co.sellara.mitsubishimotors.features.dealer.model.SimpleDealerModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DealerAdapter
import unnamed.DealerViewModel
import io.nlopez.smartlocation.SmartLocation
import unnamed.Logger2
import unnamed.OffscreenDialogActivity
import unnamed.SafeClickListener
import unnamed.addOnItemClickListener
import unnamed.alert
import unnamed.askPermissions

class DealerFindActivity : OffscreenDialogActivity() {

    /**
     * Resolved through Koin's viewModel delegate, so the same view model serves every load and
     * observer in this screen.
     */
    private val viewModel: DealerViewModel by viewModel<DealerViewModel>()

    /**
     * Assigned in init; the item-click, observer and favorite callbacks all read it, so init must
     * run before any of them can fire.
     */
    private lateinit var dealerAdapter: DealerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dealerFind)
        setupToolbar()
        // init runs before askPermissions so the observers and adapter exist before any
        // location-based load publishes results.
        init()
        askPermissions()
    }

    private fun askPermissions() {
        askPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE
        ) {
            onFinish {
                // Two loads can start here: one when a single fresh fix arrives, and one right
                // away from the last known location; the result that lands later decides what the
                // list shows.
                SmartLocation.with(this@DealerFindActivity).location().oneFix().start {
                    getDealer(latitude = it.latitude, longitude = it.longitude)
                }
                loadDealerByLastLocation()
            }
            onRequest { request ->
                alert(this@DealerFindActivity) {
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setNegativeButton(android.R.string.yes) {
                        request.proceed()
                    }
                    setPositiveButton(android.R.string.no) {
                        finish()
                    }
                }.show()
            }
            onGranted {
                alert(this@DealerFindActivity) {
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setNegativeButton(android.R.string.ok) {
                        it.dismiss()
                        onBackPressed()
                    }
                }.show()
            }
            onDenied {
                getDealer()
            }
        }
    }

    /**
     * Coordinates default to null and locatorId to 0; a missing service-id extra becomes "0",
     * while an extra of 12 is sent as "12".
     */
    private fun getDealer(latitude: Double? = null, longitude: Double? = null, locatorId: Int = 0) {
        launch {
            val dealerFilter = DealerFilter(
                lat = latitude,
                lng = longitude,
                from = "service_booking",
                serviceId = intent.getIntExtra(KEY_SERVICE_ID, 0).toString(),
                types = ""
            )
            viewModel.getDealerFilterApply(dealerFilter, locatorId)
        }
    }

    private fun getDealerByQuery(query: String) {
        // Read before the coroutine starts; with no last known location, lat and lng are null and
        // the search is sent without coordinates.
        val lastLocation = SmartLocation.with(this).location().lastLocation
        launch {
            val dealerFilter = DealerFilter(
                lat = lastLocation?.latitude,
                lng = lastLocation?.longitude,
                from = "service_booking",
                serviceId = intent.getIntExtra(KEY_SERVICE_ID, 0).toString(),
                types = "",
                q = query
            )
            viewModel.getDealerFilterApply(dealerFilter)
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.weblinkToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setIcon(R.drawable.toolbarIcon)
        findViewById<Toolbar>(R.id.weblinkToolbar).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * getDealer launches its own coroutine, so this outer launch only wraps the call.
     */
    private fun loadDealerByLastLocation() {
        val lastLocation = SmartLocation.with(this).location().lastLocation
        launch {
            getDealer(
                latitude = lastLocation?.latitude,
                longitude = lastLocation?.longitude
            )
        }
    }

    fun init() {
        // Backs the search field's suggestions; each simpleDealers update clears it first, and a
        // null list leaves it empty.
        val adapter = ArrayAdapter<SimpleDealerModel>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        viewModel.simpleDealers.observe(this) {
            adapter.clear()
            if (it != null) {
                adapter.addAll(it)
            }
        }
        findViewById<AutoCompleteTextView>(R.id.searchDealer).setAdapter(adapter)
        // On every key release with at least three characters a new query is sent, so typing
        // "abcd" sends one for "abc" and one for "abcd", while "ab" sends none.
        findViewById<AutoCompleteTextView>(R.id.searchDealer).setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (findViewById<AutoCompleteTextView>(R.id.searchDealer).text.length >= 3) {
                    Logger2.log("Query searchDealer: ${findViewById<AutoCompleteTextView>(R.id.searchDealer).text}")
                    getDealerByQuery(findViewById<AutoCompleteTextView>(R.id.searchDealer).text.toString())
                }
            }
            // The activity's onKeyUp result becomes this listener's return value, deciding whether
            // the key event counts as consumed.
            super.onKeyUp(keyCode, event)
        }

        // Returns true for every action id, including ones not listed, so the editor always treats
        // the action as handled.
        findViewById<AutoCompleteTextView>(R.id.searchDealer).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_SEND -> {
                    Logger2.log("Query searchDealer: ${findViewById<AutoCompleteTextView>(R.id.searchDealer).text}")
                    getDealerByQuery(findViewById<AutoCompleteTextView>(R.id.searchDealer).text.toString())
                    findViewById<AutoCompleteTextView>(R.id.searchDealer).dismissDropDown()
                }
            }
            true
        }

        // Tapping the field searches with its current text whatever its length, unlike the
        // three-character rule for key releases.
        findViewById<AutoCompleteTextView>(R.id.searchDealer).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View?) {
                Logger2.log("Query searchDealer: ${findViewById<AutoCompleteTextView>(R.id.searchDealer).text}")
                getDealerByQuery(findViewById<AutoCompleteTextView>(R.id.searchDealer).text.toString())
                findViewById<AutoCompleteTextView>(R.id.searchDealer).dismissDropDown()
            }
        })

        dealerAdapter = DealerAdapter(arrayListOf(), this)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.recycleView).adapter = dealerAdapter

        // Return the chosen dealer to the calling screen
        findViewById<RecyclerView>(R.id.recycleView).addOnItemClickListener { _, position, _ ->
            val result = Intent().apply {
                // The id is turned into a string through the template, so the caller reads both
                // extras as strings.
                putExtra(DEALER_ID, "${dealerAdapter.getDealer(position).dealer_id}")
                putExtra(DEALER_NAME, dealerAdapter.getDealer(position).nickname)
            }
            // RESULT_OK with the two extras, then finish closes this screen and returns to the
            // caller.
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // Full dealer lists replace the adapter's content after it has been cleared.
        viewModel.dealers.observe(this) {
            dealerAdapter.clearDealers()
            dealerAdapter.replaceDealers(it)
        }

        // Filtered results replace what the adapter already holds.
        viewModel.filteredDealers.observe(this) {
            dealerAdapter.clearDealers()
            dealerAdapter.addDealers(it)
        }

        // Only a true error clears the list; false leaves the current dealers on screen.
        viewModel.error2.observe(this) {
            if (it) dealerAdapter.clearDealers()
        }

        // Toggle the dealer's favorite state
        dealerAdapter.setFavoriteListener { dealerId, isFavorite ->
            if (!isFavorite) {
                // isFavorite is the state before the tap: a dealer not yet favorite is added and
                // one already favorite is removed, each in its own coroutine.
                launch {
                    dealerId.let { viewModel.addFavorite(DealerPostFavorite(dealer_id = it)) }
                }
            } else {
                launch {
                    dealerId.let { viewModel.removeFavorite(DealerPostFavorite(dealer_id = it)) }
                }
            }
        }

        // Load all dealers offering the requested service
        launch {
            // No coordinates are set here, and getAllDealer is called instead of
            // getDealerFilterApply, so this first load covers every dealer for the service.
            val dealerFilter = DealerFilter(
                from = "service_booking",
                serviceId = intent.getIntExtra(KEY_SERVICE_ID, 0).toString(),
                types = ""
            )
            viewModel.getAllDealer(dealerFilter)
        }
    }

    companion object {
        /**
         * Intent extra read for the service id; a launch without it falls back to 0.
         */
        private const val KEY_SERVICE_ID = "serviceId"

        /**
         * Result extra keys under which the picked dealer's id and nickname are returned.
         */
        private const val DEALER_ID = "dealer_id"
        private const val DEALER_NAME = "dealer_name"
    }
}
