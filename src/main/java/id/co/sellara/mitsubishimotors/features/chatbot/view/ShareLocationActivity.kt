/*
 * Lets the user pick a point on a Google map and hands it back to the launching screen as result
 * extras: two doubles and an address string. onCreate binds the views, adds the map fragment and
 * starts SmartLocation updates that feed the view model. It also observes the view model's search
 * result and nearby-place list. When the map is ready, each location from the view model moves the
 * camera and shows the share button, but only once location permission is confirmed. The share
 * button, the "your location" row or a list item opens a confirmation dialog; accepting it sets
 * RESULT_OK and finishes.
 */
package id.co.sellara.mitsubishimotors.features.chatbot.view

import android.app.SearchManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import id.co.sellara.mitsubishimotors.features.chatbot.R
import io.nlopez.smartlocation.SmartLocation
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.LocationAdapter
import unnamed.PermissionHelper
import unnamed.ShareLocationViewModel
import unnamed.buildAlertDialog
import unnamed.hide
import unnamed.show

/**
 * Acts as the map's ready callback and its camera-idle listener, so it receives the map object and
 * every pan or zoom end.
 */
class ShareLocationActivity : BaseActivity(), OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener {

    private val viewModel: ShareLocationViewModel by viewModel()
    private val adapter = LocationAdapter()
    /**
     * Request code passed to PermissionHelper and matched in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 3

    /**
     * Assigned in requestCurrentLocation during onCreate and replaced on each refresh; kept so the
     * running request can be stopped.
     */
    private lateinit var smartLocation: SmartLocation.LocationControl
    /**
     * Null until onMapReady; every use is a safe call, so camera moves before then do nothing.
     */
    private var googleMap: GoogleMap? = null

    private lateinit var toolbar: Toolbar
    private lateinit var ivCenterMarker: ImageView
    private lateinit var tvNearestLocation: TextView
    private lateinit var clYourLocation: ConstraintLayout
    private lateinit var yourLocationDetail: TextView
    private lateinit var rvCurrentLocationList: RecyclerView
    private lateinit var pbCurrentLocationInformation: ProgressBar
    private lateinit var btnShareLocation: Button
    private lateinit var pbShareLocation: ProgressBar
    /**
     * Kept so addMapFragment reuses one fragment instead of creating a new one each call.
     */
    private var mapFragment: SupportMapFragment? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked; an empty array, as from a cancelled request,
        // shows nothing.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            buildLocationNeededDialog().show()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_location)

        // bindViews must run first, because the observers registered after it touch the bound
        // views.
        bindViews()
        requestCurrentLocation()
        observeErrors()
        observeLocations()
        setupClickListeners()
    }

    /**
     * Fixed starting point shown as soon as the map is ready, before any device location is
     * observed.
     */
    private fun moveToDefaultLocation() {
        LatLng(
            -6.179288855361068,
            106.87539559549252
        ).move()
    }

    private fun LatLng.move() {
        moveCamera(latitude, longitude)
    }

    /**
     * Not cancelable, and its only button finishes the activity, so refusing location ends this
     * screen.
     */
    private fun buildLocationNeededDialog() = buildAlertDialog {
        setMessage(resources.getString(R.string.location_needed))
        setNegativeButton(android.R.string.ok) { finish() }
        setCancelable(false)
    }

    /**
     * A found place becomes the picked point (kept as onCameraIdle keeps the camera's target) and
     * the share button shows, to send it with the query as its address.
     */
    private fun observeErrors() = viewModel.searchResult.observe(this) { place ->
        place?.geometry?.location?.let {
            // Calling showShareButton here makes sharing possible after a search even if no device
            // fix has arrived.
            moveCamera(it.lat, it.lng)
            viewModel.longitude = it.lat
            viewModel.latitude = it.lng
            showShareButton()
        }
    }

    /**
     * A null list shows a toast instead; either branch then runs hideLocationViews.
     */
    private fun observeLocations() = viewModel.dealers.observe(this) { places ->
        if (places != null) {
            adapter.setItems(places)
        } else {
            Toast.makeText(
                this,
                resources.getString(R.string.location_not_found),
                Toast.LENGTH_LONG
            ).show()
        }
        hideLocationViews()
    }

    /**
     * Only true is acted on; the button comes back through showShareButton when a location or
     * search result arrives.
     */
    private fun observeLoading() = viewModel.loadingStateData.observe(this) { loading ->
        if (loading) showShareProgress()
    }

    /**
     * takeIf skips the transaction if the fragment is already added, but getMapAsync still runs in
     * both cases. Because the transaction is on the back stack, the first Back press pops the map
     * fragment before the activity closes.
     */
    private fun addMapFragment() = (mapFragment ?: SupportMapFragment.newInstance().also { mapFragment = it })
        .takeIf { it.isAdded.not() }
        ?.let {
            supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.map_container, it)
                .setReorderingAllowed(true)
                .commit()
        }.also { mapFragment?.getMapAsync(this) }

    private fun setupRecyclerView() = rvCurrentLocationList.apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = this@ShareLocationActivity.adapter
    }

    /**
     * The toolbar's navigation icon closes the screen without a result.
     */
    private fun setupToolbar() = setSupportActionBar(toolbar)
        .also { toolbar.setNavigationOnClickListener { finish() } }

    /**
     * Each fix SmartLocation delivers is forwarded to updateLocation with longitude first. The
     * map's location observer picks the value up from there.
     */
    private fun requestCurrentLocation() = SmartLocation.with(this)
        .location()
        .also { smartLocation = it }
        .start { viewModel.updateLocation(it.longitude, it.latitude) }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar)
        ivCenterMarker = findViewById(R.id.iv_center_marker)
        clYourLocation = findViewById(R.id.cl_gps_location)
        pbCurrentLocationInformation = findViewById(R.id.pb_current_location_information)
        tvNearestLocation = findViewById(R.id.tv_other_location_place_holder)
        clYourLocation = findViewById(R.id.cl_your_location)
        yourLocationDetail = findViewById(R.id.tv_your_location_detail)
        rvCurrentLocationList = findViewById(R.id.rv_other_location)
        pbShareLocation = findViewById(R.id.pb_share_location)
        btnShareLocation = findViewById(R.id.btn_share_location)

        // The share button stays hidden behind its progress bar until a location or search result
        // arrives.
        showShareProgress()
        observeLoading()
        setupToolbar()
        setupRecyclerView()
        addMapFragment()
    }

    /**
     * The extra keys come from string resources, so the caller must read them with the same
     * resource strings. The extras are written onto this activity's own launching intent, which is
     * then returned.
     */
    private fun returnSelectedLocation(
        latitude: Double,
        longitude: Double,
        address: String
    ) {
        intent.apply {
            putExtra(resources.getString(R.string.selected_longitude), longitude)
            putExtra(resources.getString(R.string.selected_latitude), latitude)
            putExtra(resources.getString(R.string.selected_address), address)
        }.also { setResult(RESULT_OK, it) }.also { finish() }
    }

    private fun setupClickListeners() {
        // Null view-model values fall back to 0.0 and a single space, so the dialog always gets
        // non-null arguments.
        btnShareLocation.setOnClickListener(object : ClickThrottleListener() {

            override fun onThrottledClick(view: View?) = confirmLocation(
                viewModel.longitude ?: 0.0,
                viewModel.latitude ?: 0.0,
                viewModel.searchQuery ?: " "
            )
        })
        // Centres the map on the first stored fix, then asks for confirmation of that point.
        clYourLocation.setOnClickListener(object : ClickThrottleListener() {

            override fun onThrottledClick(view: View?) = moveCamera(
                viewModel.initialLongitude ?: 0.0,
                viewModel.initialLatitude ?: 0.0
            ).also {
                confirmLocation(
                    latitude = viewModel.initialLongitude ?: 0.0,
                    longitude = viewModel.initialLatitude ?: 0.0,
                    address = viewModel.selectedAddress ?: " "
                )
            }
        })
        adapter.setOnItemClickListener {
            confirmLocation(
                latitude = 0.0,
                longitude = 0.0,
                address = it.vicinity ?: " "
            )
        }
    }

    /**
     * Shows the progress bar, clears map overlays, stops the running request and starts a new one.
     * The button returns when the next location is observed.
     */
    private fun refreshLocation() {
        showShareProgress()
        googleMap?.clear()
        smartLocation
            .stop()
            .also { requestCurrentLocation() }
    }

    override fun onDestroy() {
        // The isInitialized check avoids an exception if the location control was never assigned.
        if (::smartLocation.isInitialized) smartLocation.stop()
        super.onDestroy()
    }

    /**
     * Registered only after permission is confirmed. It stores the camera target, the point under
     * the fixed centre marker, so the share button sends wherever the user panned.
     */
    override fun onCameraIdle() {
        viewModel.longitude = googleMap?.cameraPosition?.target?.latitude
        viewModel.latitude = googleMap?.cameraPosition?.target?.longitude
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_share_location, menu)
        setupSearchView(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The search view starts expanded, takes the full width and shows a submit button. Its
     * searchable info is looked up for this activity's component.
     */
    private fun setupSearchView(menu: Menu?) {
        val searchItem = menu?.findItem(R.id.action_search)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = searchItem?.actionView as SearchView?
        searchView?.setSearchableInfo(
            searchManager.getSearchableInfo(
                componentName
            )
        )
        searchView?.setIconifiedByDefault(false)
        searchView?.maxWidth = Int.MAX_VALUE
        searchView?.isSubmitButtonEnabled = true
        searchView?.isIconified = false
        searchView?.inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS
        searchView?.queryHint = resources.getString(R.string.search_best_dealers)

        // Colours the hint of the SearchView's inner text field.
        searchView?.findViewById<EditText>(R.id.search_src_text)?.setHintTextColor(
            ContextCompat.getColor(this, R.color.search_hint)
        )
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Null or empty queries are ignored. Returning false leaves the SearchView's own
            // submit handling to run as well.
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchView.clearFocus()
                if (!query.isNullOrEmpty()) viewModel.searchLocation(query)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item, including refresh, is still passed to super.
        if (item.itemId == R.id.action_refresh) {
            refreshLocation()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must answer it.
     */
    private fun confirmLocation(latitude: Double, longitude: Double, address: String) {
        buildAlertDialog {
            setMessage(resources.getString(R.string.use_this_location))
            // The negative slot carries "yes" and returns the location; the positive slot carries
            // "no" and only dismisses.
            setNegativeButton(R.string.yes) {
                returnSelectedLocation(
                    latitude,
                    longitude,
                    address
                )
            }
            setPositiveButton(R.string.no) { it.dismiss() }
            setCancelable(false)
        }.show()
    }

    /**
     * Hides the progress bar, the placeholder text, the "your location" row and the list together.
     */
    private fun hideLocationViews() {
        pbCurrentLocationInformation.hide()
        tvNearestLocation.hide()
        clYourLocation.hide()
        rvCurrentLocationList.hide()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        moveToDefaultLocation()
        // Every emitted location asks PermissionHelper first. Only when it returns true are the
        // camera moved, the my-location layer enabled and the idle listener attached.
        viewModel.location.observe(this) { location ->
            if (PermissionHelper.requestLocationPermissions(this, permissionRequestCode)) {
                moveCamera(location.latitude, location.longitude)
                this.googleMap?.isMyLocationEnabled = true
                this.googleMap?.setOnCameraIdleListener(this)
                ivCenterMarker.show()
                ivCenterMarker.bringToFront()
                showShareButton()
            }
        }
    }

    /**
     * These two helpers toggle the progress bar and share button, so exactly one of them is
     * visible.
     */
    private fun showShareButton() = pbShareLocation.hide().also { btnShareLocation.show() }

    private fun showShareProgress() = pbShareLocation.show().also { btnShareLocation.hide() }

    /**
     * Jumps to the point at zoom 17.7, then animates a zoom to the same level over 2000 ms.
     */
    private fun moveCamera(latitude: Double, longitude: Double) {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 17.7f))
        googleMap
            ?.animateCamera(CameraUpdateFactory.zoomTo(17.7f), 2000, null)
    }
}
