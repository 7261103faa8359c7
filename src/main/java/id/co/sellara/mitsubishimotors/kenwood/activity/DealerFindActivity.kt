/*
 * Shows a searchable list of dealers and returns the one the user taps to the calling activity as
 * a result. Loading starts in onCreate: init wires the views to the view model's LiveData and
 * requests every dealer for the service, then the permission flow asks again using the device
 * location. getDealer and getDealerByQuery only send a DealerFilter to the view model. Results
 * come back through the observers set up in init, which refill the suggestion dropdown and the
 * RecyclerView adapter. Each filter carries the "serviceId" intent extra.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerFilter
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite
import id.co.sellara.mitsubishimotors.features.dealer.model.SimpleDealerModel
import kotlinx.android.synthetic.main.activity_dealer_find.*
import kotlinx.coroutines.launch
import unnamed.ClickThrottleListener
import unnamed.KenwoodDealerAdapter
import unnamed.DealerViewModel
import io.nlopez.smartlocation.SmartLocation
import unnamed.Logger
import unnamed.UsbAccessoryActivity
import unnamed.buildAlertDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel
import unnamed.requestPermissions
import unnamed.setOnItemClickListener

class DealerFindActivity: UsbAccessoryActivity() {

    /**
     * Assigned in init. The LiveData observers and the item-click handler read it.
     */
    private lateinit var dealerAdapter: KenwoodDealerAdapter

    /**
     * Created on first access without locking, which is fine because it is only reached from
     * main-thread callbacks. The first access is in init.
     */
    private val dealerViewModel: DealerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<DealerViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_find)

        // init has to come before askPermissions because it assigns dealerAdapter and registers
        // the observers that display the results askPermissions leads to.
        setupToolbar()
        init()
        askPermissions()

    }

    private fun setupToolbar(){
        setSupportActionBar(weblink_toolbar as Toolbar)
        supportActionBar?.setIcon(R.drawable.ic_logo)
        // The whole toolbar acts as a back button, and the throttled listener ignores rapid repeat
        // taps.
        weblink_toolbar.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun askPermissions() {
        requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE
            )
        ) {
            // Two requests can go out here: an immediate one from the cached last location, and a
            // second one once the single fresh fix arrives. Each result replaces what the list
            // shows.
            onFinish {
                SmartLocation.with(this@DealerFindActivity)
                    .location().oneFix()
                    .start {
                        getDealer(it.latitude, it.longitude)
                    }
                loadDealerByLastLocation()
            }
            onRequest {
                buildAlertDialog {
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setNegativeButton(android.R.string.yes) { _ ->
                        it.proceed()
                    }
                    setPositiveButton(android.R.string.no) { dialog ->
                        //Exit
                        finish()
                    }
                }.show()
            }
            onGranted {
                buildAlertDialog {
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setNegativeButton(android.R.string.ok) {
                        it.dismiss()
                        onBackPressed()
                    }
                }.show()
            }
            // Without location access the dealers are still fetched, with no coordinates, starting
            // at page 0.
            onDenied {
                getDealer(null, null, 0)
            }
        }
    }

    /**
     * With no arguments this requests page 0 with null coordinates. A missing "serviceId" extra
     * becomes the string "0".
     */
    fun getDealer(latitude: Double? = null, longitude: Double? = null, page: Int = 0) {
        launch {
            val dealerFilter = DealerFilter(
                lat = latitude,
                lng = longitude,
                from = "service_booking",
                serviceId = "${intent.getIntExtra("serviceId", 0)}",
                types = ""
            )
            dealerViewModel.getDealerFilterApply(dealerFilter, page)
        }
    }

    /**
     * The last known location can be null if no fix is cached, so the query then runs with null
     * coordinates. No page is passed, so the view model's default applies.
     */
    fun getDealerByQuery(keyword: String?) {
        val location = SmartLocation.with(this@DealerFindActivity).location().lastLocation
        launch {
            val dealerFilter = DealerFilter(
                lat = location?.latitude,
                lng = location?.longitude,
                from = "service_booking",
                serviceId = "${intent.getIntExtra("serviceId", 0)}",
                types = "",
                q = keyword
            )
            dealerViewModel.getDealerFilterApply(dealerFilter)
        }
    }

    @SuppressLint("MissingPermission")
    private fun loadDealerByLastLocation() {
        // Read outside the coroutine, so the coordinates are taken at call time. They are null
        // when no cached location exists.
        val lastLocation = SmartLocation.with(this).location().lastLocation
        launch {
            getDealer(lastLocation?.latitude, lastLocation?.longitude)
        }
    }

    fun init() {
        // Feeds the autocomplete dropdown of searchDealer. Its contents are replaced every time
        // simpleDealers emits, and a null emission leaves it empty.
        val adapter = ArrayAdapter<SimpleDealerModel>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)

        dealerViewModel.simpleDealers.observe(this, Observer {
            adapter.clear()
            it?.let { adapter.addAll(it) }
        })
        searchDealer.setAdapter(adapter)

        // A search is sent on every key release once the text has at least 3 characters. Typing
        // "abcd", for example, sends queries for "abc" and then "abcd". The listener returns
        // whatever the activity's onKeyUp returns.
        searchDealer.setOnKeyListener { _, i, keyEvent ->
            if(keyEvent.action == KeyEvent.ACTION_UP){
                if(searchDealer.text.length >= 3){
                    Logger.log("Query searchDealer: ${searchDealer.text}")
                    getDealerByQuery(searchDealer.text.toString())
                }
            }
            super.onKeyUp(i, keyEvent)
        }
        // Any of the five listed IME actions sends a search and closes the dropdown. Returning
        // true consumes every editor action, including ones not in the list.
        searchDealer.setOnEditorActionListener { textView, i, keyEvent ->
            if(i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_DONE){
                Logger.log("Query searchDealer: ${searchDealer.text}")
                getDealerByQuery(searchDealer.text.toString())
                searchDealer.dismissDropDown()
            }
            return@setOnEditorActionListener true
        }
        // Tapping the field sends a search with its current text, with no minimum length.
        searchDealer.setOnClickListener(object: ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                Logger.log("Query searchDealer: ${searchDealer.text}")
                getDealerByQuery(searchDealer.text.toString())
                searchDealer.dismissDropDown()
            }
        })

        dealerAdapter = KenwoodDealerAdapter(ArrayList(), this)
        recycleView.apply {
            layoutManager = LinearLayoutManager(this@DealerFindActivity, RecyclerView.VERTICAL, false)
            this.adapter = dealerAdapter
            // The tapped dealer's id is converted to a string and returned together with its
            // nickname under RESULT_OK, and then the activity closes.
            setOnItemClickListener { _, position, _ ->
                val intent = Intent()
                intent.putExtra("dealer_id", "${dealerAdapter.getDealer(position).dealer_id}")
                intent.putExtra("dealer_name", dealerAdapter.getDealer(position).nickname)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // The full list replaces the adapter's contents.
        dealerViewModel.dealers.observe(this, Observer {
            dealerAdapter.clearDealers()
            dealerAdapter.replaceDealers(it)
        })
        // Unlike dealers, this clears the adapter and then appends.
        dealerViewModel.filteredDealers.observe(this, Observer {
            // Filtered results replace the current items.
            dealerAdapter.clearDealers()
            dealerAdapter.appendDealers(it)
        })
        // When error2 is true, the list is emptied instead of keeping stale dealers.
        dealerViewModel.error2.observe(this, Observer {
            if (it) {
                dealerAdapter.clearDealers()
            }
        })

        // isFavorited is the dealer's current state, so a dealer that is not yet a favourite gets
        // added and one that already is gets removed.
        dealerAdapter.setOnItemFavoriteListener { dealer, isFavorited ->
            if (!isFavorited){
                launch {
                    dealerViewModel.addFavorite(DealerPostFavorite(dealer))
                }
            }else{
                launch {
                    dealerViewModel.removeFavorite(DealerPostFavorite(dealer))
                }
            }
        }

        // The first load uses no coordinates and no query. It runs before the permission flow in
        // onCreate can start any location-based request.
        launch {
            dealerViewModel.getAllDealer(
                DealerFilter(from = "service_booking", serviceId = "${intent.getIntExtra("serviceId", 0)}", types = "")
            )
        }
    }
}
