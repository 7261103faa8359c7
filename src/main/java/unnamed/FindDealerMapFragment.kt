/*
 * Shows nearby dealers on a Google map inside this screen and opens a dealer's details when its
 * marker is tapped. Once the view exists, the last known location from SmartLocation is read. If
 * there is one, location permission is asked for, and when it is granted the map is centred there,
 * the dealer list is fetched and its markers are drawn. The dealer list, loading state and filter
 * state come from a DealerViewModel shared through Koin's sharedViewModel, so other screens of the
 * same activity see the same data. Options-menu items open the legend and filter dialogs or swap
 * this screen for FindDealerFragment.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerFilter
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.dealer.model.FilterDealerState
import io.nlopez.smartlocation.SmartLocation
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.intentFor
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FindDealerMapFragment : BaseVmFragment<DealerViewModel>() {
    // Looked-up views, kept until the view is destroyed
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * sharedViewModel scopes the instance to the host activity, so the dealers, filterState and
     * filterActive it holds are shared with FindDealerFragment and the filter dialog.
     */
    private val dealerViewModel: DealerViewModel by sharedViewModel()

    override val viewModel: DealerViewModel get() = dealerViewModel

    /**
     * Created once per fragment instance; addMapFragment checks isAdded so this same map is not
     * added twice.
     */
    private val mapFragment = SupportMapFragment.newInstance()

    companion object {
        // The args bundle is kept as-is; it may carry NEED_RESULT_KEY, REQUEST_FROM_KEY and
        // REQUEST_SERVICE_ID_KEY, which are read when the dealer list is requested and when a
        // dealer is opened.
        fun newInstance(args: Bundle?): BaseFragment {
            val f = FindDealerMapFragment()
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragmentFindDealerMap, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)

        view.context
            .let { SmartLocation.with(it) }
            .location()
            .getLastLocation()
            .let { location ->
                log("cek maps menu find dealer 2")
                addMapFragment()
                // If there is no last known location, permission is not asked for and showMapAt
                // never runs, so the map stays empty with no markers.
                location?.let { requestLocationPermission(LatLng(it.latitude, it.longitude)) }
                observeLoading()
            }
    }

    private fun addMapFragment() {
        if (mapFragment.isAdded.not()) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.mapContainer, mapFragment)
                setReorderingAllowed(true)
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * onGranted leads to showMapAt. onRequest shows a rationale dialog whose Yes button continues
     * the request and whose No button finishes the whole activity. onDenied shows a dialog whose
     * OK button leaves the screen through onBackPressed.
     */
    private fun requestLocationPermission(location: LatLng) {
        activity?.askPermissions(
            arrayOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            )
        ) {
            onGranted { showMapAt(location) }
            onRequest { request ->
                alert {
                    message = "Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan"
                    positiveButton(android.R.string.yes) { _ -> request.proceed() }
                    negativeButton(android.R.string.no) { requireActivity().finish() }
                }.show()
            }
            onDenied {
                alert {
                    message = "Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan"
                    positiveButton(android.R.string.ok) {
                        it.dismiss()
                        activity?.onBackPressed()
                    }
                }.show()
            }
        }
    }

    /**
     * Only reached from onGranted in requestLocationPermission, which is why the
     * missing-permission lint warning is suppressed for isMyLocationEnabled.
     */
    @SuppressLint("MissingPermission")
    private fun showMapAt(loc: LatLng) {
        // The callback runs once the map is ready, so it still works when the child fragment
        // transaction from addMapFragment has not finished yet.
        mapFragment.getMapAsync { map ->
            map.isMyLocationEnabled = true
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 15f))

            // The camera first jumps to zoom 15 at loc and then zooms to 16.8 over 2000 ms, which
            // gives a short zoom-in effect.
            map.animateCamera(
                CameraUpdateFactory.zoomTo(16.8f),
                2000, null
            )

            addDealerMarkers(map, loc)

            map.setOnMarkerClickListener { marker ->
                setMoengageLogEvent("Dealer Information") {
                    add("current_page" to "Find Dealer")
                }
                val view = findCachedViewById(R.id.containerDealerSelected) as RelativeLayout

                view.show()
                // The tag was set to the dealer in addDealerMarkers, so each marker carries its
                // own data. A marker without that tag would make this cast throw.
                val data = marker.tag as DealerModel.Data
                showDealerDetail(data)
                view.setOnClickListener(object : ClickThrottleListener() {
                    override fun onThrottledClick(v: View?) {
                        // A missing argument counts as false, so the detail screen is opened with
                        // a plain startActivity.
                        val serviceId = arguments?.getBoolean(FindDealerFragment.NEED_RESULT_KEY) ?: false
                        log("cek log serviceId = ${arguments?.getBoolean(FindDealerFragment.NEED_RESULT_KEY)}")
                        val dataBundle = bundleOf(
                            "data" to data,
                            FindDealerFragment.NEED_RESULT_KEY to serviceId
                        )
                        val intent = intentFor<DealerActivity>()
                            .putExtras(dataBundle).putExtra("detail", true)
                        if (serviceId) {
                            startActivityForResult(intent, FindDealerFragment.LOCATION_PERMISSION_REQUEST_CODE)
                        } else {
                            startActivity(intent)
                        }
                    }
                })
                // Returning true consumes the click, so the map does not run its default marker
                // handling of moving the camera and opening an info window.
                true
            }
        }
    }

    /**
     * The observer is registered before the request is launched. Every list the view model emits
     * clears the map and redraws all markers, so markers from an older result or filter never stay
     * behind.
     */
    private fun addDealerMarkers(maps: GoogleMap, loc: LatLng) {
        getViewModel()
            .dealers
            .observe(viewLifecycleOwner, Observer { response ->
                setLoading(true)
                maps.clear()
                for (dealer in response) {
                    // A missing or unparsable coordinate becomes 0.0, so such a dealer is placed
                    // at latitude or longitude zero instead of being skipped.
                    val lat = dealer.latitude?.toDoubleOrNull() ?: 0.0
                    val lng = dealer.longitude?.toDoubleOrNull() ?: 0.0
                    // Dealers whose type is exactly "default" get the default marker icon; every
                    // other type, null included, gets the regular one.
                    val markerIcon = if (dealer.type == "default") {
                        BitmapDescriptorFactory.fromResource(R.drawable.defaultDealerMarker)
                    } else BitmapDescriptorFactory.fromResource(R.drawable.dealerMarker)
                    val marker = maps.addMarker(
                        MarkerOptions().position(
                            LatLng(
                                lat, lng
                            )
                        ).icon(markerIcon)
                    )
                    marker?.tag = dealer
                }
            })
        log("cek log from = ${arguments?.getString(FindDealerFragment.REQUEST_FROM_KEY)}")
        log("cek log serviceId = ${arguments?.getString(FindDealerFragment.REQUEST_SERVICE_ID_KEY)}")
        launch {
            // from and serviceId are read as strings here but may be null when the arguments lack
            // them. The resulting list arrives through the dealers observer above.
            val dealerFilter = DealerFilter(
                lat = loc.latitude,
                lng = loc.longitude,
                from = arguments?.getString(FindDealerFragment.REQUEST_FROM_KEY),
                serviceId = arguments?.getString(FindDealerFragment.REQUEST_SERVICE_ID_KEY)
            )
            getViewModel().getAllDealer(dealerFilter)
        }
    }

    private fun setLoading(isLoading: Boolean) {
        setMoengageLogEvent("Find Dealer") {
            add("current_page" to "Find Dealer")
            add("type_view" to "map")
            // The flag passed in is sent as success_status: true from the dealers observer and
            // false from the loading-state observer.
            add("success_status" to isLoading)
        }
    }

    private fun observeLoading() {
        getViewModel()
            .getLoadingStateData()
            .observe(viewLifecycleOwner, Observer {
                setLoading(false)
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Looks the id up in the current view on first use and caches the result. It returns null when
     * the fragment has no view or the id is missing, and a null result is not cached, so the next
     * call searches again.
     */
    fun findCachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    /**
     * All detail views are reused between marker taps, so every field, icon and visibility is set
     * on each call, including the cleared cases.
     */
    fun showDealerDetail(dealer: DealerModel.Data) {
        (findCachedViewById(R.id.dealerNickname) as TextView).text = dealer.nickname
        (findCachedViewById(R.id.dealerName) as TextView).text = dealer.name
        (findCachedViewById(R.id.dealerAddress) as TextView).text = dealer.address
        (findCachedViewById(R.id.dealerType) as TextView).text = dealer.dealer_type
        (findCachedViewById(R.id.dealerDistance) as AppCompatTextView).text =
            (dealer.distance?.let {
                // The distance is divided by 1000 and rounded up to two decimals. For a fractional
                // distance of 1234.5 this gives 1.2345, then 1.24, shown as "1.24 km". A null
                // distance shows "0.0 km".
                BigDecimal(
                    it.div(1000).toString()
                ).setScale(2, RoundingMode.UP)
            } ?: 0.0).toString() + " km"
        // Other types clear the icon, because the views are reused.
        when (dealer.dealer_type) {
            "1S" -> (findCachedViewById(R.id.dealerTypeIcon) as ImageView).setImageResource(R.drawable.dealer1sIcon)
            "2S" -> (findCachedViewById(R.id.dealerTypeIcon) as ImageView).setImageResource(R.drawable.dealer2sIcon)
            "3S" -> (findCachedViewById(R.id.dealerTypeIcon) as ImageView).setImageResource(R.drawable.dealer3sIcon)
            else -> (findCachedViewById(R.id.dealerTypeIcon) as ImageView).setImageDrawable(null)
        }

        // The check is case-sensitive and matches "bc" anywhere in dealer_type.
        if (dealer.dealer_type?.contains("bc") == true) {
            (findCachedViewById(R.id.item_dealer_bc) as ImageView).show()
        } else {
            (findCachedViewById(R.id.item_dealer_bc) as ImageView).hide()
        }
        // Uses the same "default" test as the marker icon, so default dealers hide the ketupat,
        // bedug and view2 decorations while all others show them.
        if (dealer.type == "default") {
            (findCachedViewById(R.id.detail_dealer_ketupat) as ImageView).hide()
            (findCachedViewById(R.id.detail_dealer_bedug) as ImageView).hide()
            findCachedViewById(R.id.view2)!!.hide()
        } else {
            (findCachedViewById(R.id.detail_dealer_ketupat) as ImageView).show()
            (findCachedViewById(R.id.detail_dealer_bedug) as ImageView).show()
            findCachedViewById(R.id.view2)!!.show()
        }

        (findCachedViewById(R.id.dealerStatus) as TextView).text = dealer.dealer_status
        if (dealer.is_favorite) {
            (findCachedViewById(R.id.favoriteIcon) as ImageView).setImageResource(R.drawable.favoriteIcon)
        } else {
            (findCachedViewById(R.id.favoriteIcon) as ImageView).setImageResource(R.drawable.unfavoriteIcon)
        }
        // Glide ties the load to this fragment's lifecycle, so the load stops when the fragment is
        // destroyed.
        Glide.with(this).load(dealer.picture).apply(RequestOptions())
            .into(findCachedViewById(R.id.dealerPicture) as ImageView)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add("Legenda").apply {
            setIcon(R.drawable.legendaIcon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                val dialog = LegendaDialog()
                fragmentManager?.let { dialog.show(it, "legenda") }
                true
            }
        }
        menu.add("Filter").apply {
            setIcon(R.drawable.filterIcon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                val dialog = DialogFilterFragment()
                fragmentManager?.let { dialog.show(it, DialogFilterFragment.TAG) }
                true
            }
            // The menu can be rebuilt many times. Removing earlier filterActive observers first
            // keeps them from piling up, each holding an older MenuItem.
            getViewModel().filterActive.removeObservers(this@FindDealerMapFragment)
            // Observed with the fragment itself as owner, not the view lifecycle, so the icon
            // follows the filter state for as long as the fragment lives.
            getViewModel().filterActive.observe(this@FindDealerMapFragment) { isFilterActive ->
                if (isFilterActive) {
                    setIcon(R.drawable.filterActiveIcon)
                } else {
                    setIcon(R.drawable.filterInactiveIcon)
                }
            }
        }
        menu.add("map").apply {
            setIcon(R.drawable.mapMenuIcon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                // Resets the shared filter before switching views, so the list screen starts
                // unfiltered.
                getViewModel().filterState = FilterDealerState()
                log("cek maps menu find dealer 2")
                // Replaces this fragment in the activity's container and passes on the same
                // arguments. commitNowAllowingStateLoss runs the swap at once, even after the
                // activity state has been saved.
                requireActivity().supportFragmentManager.beginTransaction().apply {
                    replace(
                        R.id.fragmentContainer,
                        FindDealerFragment.newInstance(arguments),
                        FindDealerFragment.TAG
                    ); commitNowAllowingStateLoss()
                }
                true
            }
        }
    }

    override fun onAction() {
        // Opens the login URL through NavigationHelper. The meaning of the boolean flag is not
        // shown here.
        NavigationHelper.openUrl(this, "sellara://login", true)
    }
}
