/*
 * Shows one dealer's details and lets the user act on them: it fills the screen from the dealer
 * passed in the arguments, if one is there, and then again from the view model once the dealer is
 * loaded by id. onViewCreated sets up the map, the hours lists and the LiveData observers, and
 * bindDealer writes every field, action button, photo and hours list. It also re-registers the
 * click listeners on every call. In select mode (NEED_RESULT_KEY) the select button returns the
 * chosen dealer to the calling activity as a result instead of offering booking, test drive and
 * directions. View lookups go through a per-view cache that is cleared when the view is destroyed.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite

import java.math.RoundingMode
import java.util.Locale

import kotlinx.coroutines.launch

import me.relex.circleindicator.CircleIndicator

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

@Instrumented
class DealerDetailFragment : BaseViewModelFragment<DealerViewModel>() {

    /**
     * TAG is the fully qualified class name; newInstance stores the given bundle as arguments
     * unchanged, so a null bundle leaves the fragment with no arguments.
     */
    companion object {
        val TAG: String = DealerDetailFragment::class.java.name

        fun newInstance(arg: Bundle?): BaseFragment = DealerDetailFragment().apply {
            arguments = arg
        }
    }

    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so other fragments in
     * the same activity see the same dealer and favorite LiveData.
     */
    override val viewModel: DealerViewModel by sharedViewModel()

    /**
     * The "yes" label sits on the negative button, which opens the login deep link; the positive
     * button carries the cancel label and only dismisses the dialog.
     */
    private fun showLoginDialog() {
        requireActivity().buildAlertDialog {
            setIconRes(R.drawable.login_alert)
            setNegativeButton(android.R.string.yes) {
                NavigationHelper.openUrl(
                    this@DealerDetailFragment,
                    "sellara://login"
                )
            }
            setPositiveButton(android.R.string.cancel) {
                it.dismiss()
            }
        }.show()
    }

    /**
     * Two separate adapter instances back the operational and booking hour lists; they are fields,
     * so bindDealer can fill them before setupLists attaches them to their RecyclerViews.
     */
    private val operationalHoursAdapter = OperationalHoursAdapter()
    private val bookingHoursAdapter = OperationalHoursAdapter()
    /**
     * Starts at 0,0 and is overwritten only when bindDealer parses both coordinates without an
     * exception.
     */
    private var location = LatLng(0.0, 0.0)
    private var mapFragment: SupportMapFragment? = null
    /**
     * These fields hold the last bound dealer so the select button's click can put them into the
     * result intent.
     */
    private var dealerData: DealerModel.Data? = null

    private var rsbDealerStatus = false
    private var dealerId: String? = null
    private var nickname: String? = null

    // Views looked up once per view lifetime
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Returns the cached view when there is one, otherwise looks it up in the current view. A miss
     * is not cached, so it is looked up again on the next call. It returns null before
     * onCreateView and after onDestroyView, which is why every caller uses ?. on the result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewById(id: Int): T? {
        viewCache[id]?.let { return it as T }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found as T
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_dealer_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("page_detail_dealer")
        attachMapFragment()
        loadingObserve()
        // A dealer passed as a parcelable is shown at once and then reloaded by its dealer_id;
        // otherwise the int "id" argument is used, which is 0 when the arguments or the key are
        // missing. The local dealerId shadows the String field of the same name.
        val dealer: DealerModel.Data? = arguments?.getParcelable("data")
        val dealerId: Int = arguments?.getInt("id") ?: 0

        if (dealer != null) {
            bindDealer(dealer)
            logFindDealerDetail(dealer)
            launch {
                viewModel.getDealerById(dealer.dealer_id)
            }
        } else {
            launch {
                viewModel.getDealerById(dealerId)
            }
        }

        // applyArgumentVisibility runs after bindDealer, so in select mode it hides the service
        // booking button that bindDealer may have just shown.
        setupLists(view.context)
        applyArgumentVisibility()
        // Observers are attached last. LiveData delivers its current value when an observer is
        // added, so a dealer the view model already holds is bound again right away.
        observeDealerData()
        observeFavoriteState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The views belong to the destroyed view hierarchy; keeping them would make findViewById
        // return views from the old layout after the view is recreated.
        viewCache.clear()
    }

    private fun attachMapFragment() {
        // Skipped when the map fragment is already added, so recreating the view
        // does not add it twice.
        if (mapFragment == null) {
            // The map fragment is reused from an earlier view or from the restored child fragment
            // manager before a new one is created. It is committed into the container only when it
            // is not already added.
            mapFragment = childFragmentManager.findFragmentById(R.id.dealer_map) as? SupportMapFragment
                ?: SupportMapFragment.newInstance()
        }
        mapFragment?.takeIf { it.isAdded.not() }?.let {
            childFragmentManager.commit {
                replace(R.id.dealer_map, it)
                setReorderingAllowed(true)
                addToBackStack(null)
            }
        }
    }

    private fun observeDealerData(){
        viewModel.dealerDetail.observe(viewLifecycleOwner) { dealer ->
            onDealerLoaded(dealer)
        }

        // Only a true failure value sends an analytics event, with success set to false and no
        // dealer fields; the screen itself is left as it was.
        viewModel.failureEventData.observe(viewLifecycleOwner) { failed ->
            onDealerLoadFailed(failed)
        }
    }

    private fun onDealerLoaded(dealer: DealerModel.Data) {
        trackDetailEvent(true, dealer)
        bindDealer(dealer)
    }

    private fun onDealerLoadFailed(failed: Boolean) {
        if (failed) {
            trackDetailEvent(false, null)
        }
    }

    /**
     * Each call replaces the listeners on all four buttons, so they always use the dealer from the
     * latest bind.
     */
    private fun setupActionButtons(action: DealerModel.Data) {
        // The dealer is serialized once per bind and encoded for the deep-link queries.
        val g2 = Gson()
        // The dealer is turned into JSON and URI-encoded, so quotes, braces and spaces survive as
        // the value of the dealer query parameter.
        val q = Uri.encode(GsonInstrumentation.toJson(g2,action))

        // Service booking needs a logged-in user; otherwise a pop-up tracking event is sent and
        // the login dialog is shown instead of navigating.
        findViewById<Button>(R.id.dealer_btn_sb)?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                if (viewModel.isLoggedIn) {
                    NavigationHelper.openUrl(
                        this@DealerDetailFragment,
                        "sellara://selectservicebooking?dealer=$q"
                    )

                } else {
                    trackEvent("Pop Up Tracking") {
                        add("current_page" to "DEALER_DETAIL")
                        add("user_access" to "SERVICE_BOOKING")
                        add("show_reason" to "LOGIN_REQUIRED_TO_ACCESS_FEATURES")
                    }
                    showLoginDialog()
                }

            }

        })

        findViewById<Button>(R.id.dealer_btn_td)?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                if (viewModel.isLoggedIn) {
                    NavigationHelper.openUrl(
                        this@DealerDetailFragment,
                        "sellara://testdrive?type=add&dealer=$q"
                    )
                } else {
                    trackEvent("Pop Up Tracking") {
                        add("current_page" to "DEALER_DETAIL")
                        add("user_access" to "TEST_DRIVE")
                        add("show_reason" to "LOGIN_REQUIRED_TO_ACCESS_FEATURES")
                    }
                    showLoginDialog()
                }
            }

        })

        findViewById<Button>(R.id.dealer_btn_direction)?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                trackEvent("Find Dealer - Direction") {
                    add("current_page" to "Find Dealer")
                }

                // Latitude and longitude are inserted as they are stored on the dealer, not from
                // the parsed location field.
                NavigationHelper.openUrl(
                    this@DealerDetailFragment,
                    "google.navigation:q=${action.latitude},${action.longitude}"
                )
            }

        })

        findViewById<Button>(R.id.dealer_btn_select)?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // When the caller passed "SB" as fromTypeSelected, the dealer is returned at once
                // with rsb_dealer_status false. Otherwise a dealer whose rsbDealerStatus is false
                // only opens the confirmation dialog, and only a true status returns a result. A
                // missing dealerId is sent as "0".
                if(arguments?.getString("fromTypeSelected") == "SB"){
                    val intent = Intent()
                    intent.putExtra("dealer_id", dealerId ?: "0")
                    intent.putExtra("dealer_name", nickname)
                    intent.putExtra("dealerData", dealerData)
                    intent.putExtra("rsb_dealer_status", false)
                    intent.putExtra("fromTypeSelected", arguments?.getString("fromTypeSelected"))
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                } else {
                    if(!rsbDealerStatus){
                        ConfirmationDialogFragment.newInstance(
                            Bundle()
                        ).show(parentFragmentManager, "confirm")
                    }else{
                        val intent = Intent()
                        intent.putExtra("dealer_id", dealerId ?: "0")
                        intent.putExtra("dealer_name", nickname)
                        intent.putExtra("dealerData", dealerData)
                        intent.putExtra("rsb_dealer_status", rsbDealerStatus)
                        intent.putExtra("fromTypeSelected", arguments?.getString("fromTypeSelected"))
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }
                }
            }
        })
    }

    private fun observeFavoriteState() {
        // Only true emissions change the icon: favorite true shows the filled icon and unFavorite
        // true shows the outline icon. False values are ignored.
        viewModel.favorite.observe(viewLifecycleOwner) { isFavorite ->
            if (isFavorite) {
                updateFavoriteIconOn(isFavorite)
            }
        }

        viewModel.unFavorite.observe(viewLifecycleOwner) { isNotFavorite ->
            if (isNotFavorite) {
                updateFavoriteIconOff(isNotFavorite)
            }
        }
    }

    private fun updateFavoriteIconOn(isFav: Boolean) {
        if (isFav) {
            findViewById<AppCompatTextView>(R.id.dealer_favorite)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_favorite_white_24dp,
                0, 0, 0
            )
        }
    }

    private fun updateFavoriteIconOff(isNotFavorite: Boolean) {
        if (isNotFavorite) {
            findViewById<AppCompatTextView>(R.id.dealer_favorite)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_favorite_bounder_24dp,
                0, 0, 0
            )
        }
    }

    private fun logFindDealerDetail(dealer: DealerModel.Data) {
        Bundle().apply {
            putString("find_dealer_detail", dealer.dealer_id.toString())
            trackEvent("find_dealer", this@apply)
        }
    }

    /**
     * Each call adds another marker. The camera jumps to zoom 15 at the dealer, then animates to
     * zoom 16.8 over 2000 ms. The map is delivered asynchronously, so this runs after the map is
     * ready.
     */
    private fun animateMapTo(lng: LatLng) {
        mapFragment?.getMapAsync { googleMap ->
            googleMap.addMarker(
                MarkerOptions()
                    .position(lng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin))
            )
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(lng, 15f)
            )
            googleMap.animateCamera(
                CameraUpdateFactory.zoomTo(16.8f),
                2000, null
            )
        }
    }

    /**
     * Only called from bindDealer, and the map is moved only when permission is granted. The
     * isAdded and activity checks stop a late grant callback from touching a detached fragment.
     */
    private fun requestLocationPermission(o: LatLng) {
        activity?.let {
            askPermissions(
                it,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                onGranted {
                    if (isAdded && activity != null) {
                        animateMapTo(o)
                    }
                }
                onRequest {
                    trackEvent("Pop Up Tracking") {
                        add("current_page" to "DEALER_DETAIL")
                        add("user_access" to "USE_CALL_AND_LOCATION")
                        add("show_reason" to "CONFIRM_PERMISSION_USE_LOCATION_CALL")
                    }
                }
                // The rationale dialog's "yes" continues the permission request; "no" finishes the
                // whole host activity, not just this fragment.
                onRequest { request ->
                    val message =
                        "Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan"
                    requireActivity().buildAlertDialog {
                        setMessage(message)
                        setNegativeButton(android.R.string.yes) {
                            request.proceed()
                        }
                        setPositiveButton(android.R.string.no) {
                            requireActivity().finish()
                        }
                    }.show()
                }
                // After a denial, OK closes the dialog and goes back from this screen.
                onDenied {
                    val message =
                        "Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan"
                    requireActivity().buildAlertDialog {
                        setMessage(message)
                        setNegativeButton(android.R.string.ok) { dialog ->
                            dialog.dismiss()
                            activity?.onBackPressed()
                        }
                    }.show()
                }
            }
        }
    }

    private fun bindDealer(o: DealerModel.Data) {
        // A null coordinate becomes 0.0, while text that does not parse as a Double throws and
        // shows a toast. In that case location keeps its previous value and no permission request
        // or map move happens. The rest of the bind continues either way.
        try {
            val baseLat = o.latitude?.toDouble() ?: 0.0
            val baseLng = o.longitude?.toDouble() ?: 0.0
            location = LatLng(baseLat, baseLng)
            requestLocationPermission(location)
        } catch (e: NumberFormatException) {
            DialogUtils.showToast(requireContext(), "Lokasi Dealer tidak ditemukan")
        }

        rsbDealerStatus = o.rsb_dealer_status

        findViewById<android.widget.TextView>(R.id.dealer_nickname)?.text = (o.nickname)
        nickname = o.nickname
        dealerId = o.dealer_id.toString()
        dealerData = o
        findViewById<android.widget.TextView>(R.id.dealer_name)?.text = (o.name)
        findViewById<android.widget.TextView>(R.id.dealer_type)?.text = (o.dealer_type)
        // The icon match is case-sensitive: only "1S", "2S" and "3S" set an icon, and any other
        // value leaves the existing image unchanged.
        when (o.dealer_type) {
            "1S" -> {findViewById<android.widget.ImageView>(R.id.dealer_type_icon)?.setImageResource(R.drawable.ic_1s)}
            "2S" -> {findViewById<android.widget.ImageView>(R.id.dealer_type_icon)?.setImageResource(R.drawable.ic_2s)}
            "3S" -> {findViewById<android.widget.ImageView>(R.id.dealer_type_icon)?.setImageResource(R.drawable.ic_3s)}
            else -> {}
        }
        val isFromSelectedDealer = arguments?.getBoolean(FindDealerFragment.NEED_RESULT_KEY) ?: false
        // A "1s" dealer type (any case) always hides service booking. Any other type shows it only
        // outside select mode, and in select mode this step changes nothing.
        when {
            o.dealer_type?.lowercase() == "1s" -> findViewById<Button>(R.id.dealer_btn_sb)?.hide()
            !isFromSelectedDealer -> findViewById<Button>(R.id.dealer_btn_sb)?.show()
        }

        findViewById<android.widget.TextView>(R.id.dealer_status)?.text = (o.dealer_status)
        // The distance is divided by 1000 and rounded up to two decimals, away from zero; a
        // quotient of 1.231 shows as "1.24 km". A null distance shows as "0.0 km" because the
        // Double fallback prints with one decimal.
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.dealer_distance)?.text =
             (o.distance?.div(1000)?.toBigDecimal()?.setScale(
                2,
                RoundingMode.UP
            ) ?: 0.0)
                .toString() + " km"
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.dealer_address)?.text = (o.address)

        // The phone list is joined with ", ", so the "-" branch is taken only when the joined text
        // is exactly "0", as for a list holding just "0".
        val phoneResult = o.phone?.let { it.joinToString() }
        if (phoneResult != "0") {
            // The list's toString is "[a, b]"; removing the brackets leaves "a, b" as the visible
            // text, which the spans below then point into.
            val phoneNumber: String =
                o.phone.toString().replace("[", "").replace("]", "")
            findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.dealer_phone)?.text =
                (phoneNumber)

            // Each number gets its own clickable span over its text. A tap sends a tracking event
            // and asks for confirmation before dialing.
            o.phone?.forEach { p ->
                val span: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        trackEvent("Pop Up Tracking") {
                            add("current_page" to "DEALER_DETAIL")
                            add("user_access" to "CALL_DEALER")
                            add("show_reason" to "CONFIRM_CALL_DEALER")
                        }
                        requireActivity().buildAlertDialog {
                            setMessage("Apakah Anda ingin menelepon ${o.nickname}?")
                            setPositiveText("Panggil") {
                                if (p != null) {
                                    // A " (Service)" suffix is part of the shown label but not of
                                    // the number, so it is removed before dialing; "X (Service)"
                                    // dials "X".
                                    NavigationHelper.dialNumber(
                                        this@DealerDetailFragment,
                                        p.replace(" (Service)", "")
                                    )
                                }
                            }
                            setNeutralText("Batalkan") {
                                it.dismiss()
                            }
                        }.show()
                    }

                    // Keeps the default link styling from super but removes the underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }

                findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.dealer_phone)?.linkifyText(
                    arrayOf(
                        p!!
                    ), arrayOf(span)
                )
            }
        } else {
            findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.dealer_phone)?.text = "-"
        }

        // A fax of "0" is shown as "-"; any other value, including null, is set as is.
        if (o.fax == "0") {
            findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.dealer_fax)?.text = ("-")
        } else {
            findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.dealer_fax)?.text = (o.fax)
        }

        // The test drive button is hidden for dealer_status "cv/lcv" in any case; no branch here
        // shows it again.
        if (o.dealer_status?.lowercase(Locale.ROOT) == "cv/lcv") {
            findViewById<Button>(R.id.dealer_btn_td)?.hide()
        }

        if (viewModel.isLoggedIn) {
            findViewById<AppCompatTextView>(R.id.dealer_favorite)?.show()
            // The initial icon comes from is_favorite in the bound data; later changes come
            // through observeFavoriteState.
            when (o.is_favorite) {
                true -> {
                    findViewById<AppCompatTextView>(R.id.dealer_favorite)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_favorite_white_24dp, 0, 0, 0
                    )
                }
                else -> {
                    findViewById<AppCompatTextView>(R.id.dealer_favorite)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_favorite_bounder_24dp, 0, 0, 0
                    )
                }
            }
            // The listener keeps the dealer object from this bind, so add or remove is chosen from
            // that object's is_favorite until bindDealer runs again.
            findViewById<AppCompatTextView>(R.id.dealer_favorite)?.setOnClickListener(
                FavoriteClickListener(o, this)
            )
        } else {
            findViewById<AppCompatTextView>(R.id.dealer_favorite)?.hide()

        }

        setupActionButtons(o)
        // Without photos, the single poster image is shown and the pager is hidden; the
        // indicator's visibility is not changed in this branch.
        if (o.photos.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.dealer_poster)?.loadImage(o.picture)
            findViewById<ViewPager>(R.id.dealer_photos)?.hide()
        } else {
            findViewById<ViewPager>(R.id.dealer_photos)?.show()
            findViewById<CircleIndicator>(R.id.dealer_pager_indicator)?.show()
            findViewById<ImageView>(R.id.dealer_poster)?.hide()
            val vpDealer: ViewPager? = findViewById(R.id.dealer_photos)
            val photoCount = o.photos!!.size
            val fragmentManager = childFragmentManager
            // The adapter is created only when the pager has none, so later binds keep the first
            // photo count and page factory. Each page is an image preview fragment paired with the
            // title "gallery".
            vpDealer?.takeIf { it.adapter == null }?.let { pager ->
                val tabPagerAdapter = TabPagerAdapter(
                    photoCount,
                    fragmentManager
                )
                tabPagerAdapter.setPageFactory { index ->
                    ImagePreviewFragment.newInstance(
                        o.photos!![index]!!
                    ) to "gallery"
                }
                pager.adapter = tabPagerAdapter
            }
            // The indicator is linked to the pager on every bind, after the adapter has been set.
            findViewById<CircleIndicator>(R.id.dealer_pager_indicator)?.setViewPager(findViewById<ViewPager>(R.id.dealer_photos))
        }

        // Empty or null hour lists leave the title and any earlier items untouched; only a
        // non-empty list shows the title and replaces the items.
        o.operational_hours
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                findViewById<TextView>(R.id.dealer_title_schedule)?.show()
                operationalHoursAdapter.setItems(it)
            }

        o.booking_hours
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                findViewById<TextView>(R.id.dealer_title_service_booking)?.show()
                bookingHoursAdapter.setItems(it)
            }
    }

    /**
     * In select mode only the select button stays visible; test drive, directions and service
     * booking are hidden.
     */
    private fun applyArgumentVisibility() {
        if (arguments?.getBoolean(FindDealerFragment.NEED_RESULT_KEY) ?: false) {
            findViewById<Button>(R.id.dealer_btn_select)?.show()
            findViewById<Button>(R.id.dealer_btn_td)?.hide()
            findViewById<Button>(R.id.dealer_btn_direction)?.hide()
            findViewById<Button>(R.id.dealer_btn_sb)?.hide()
        }
    }

    private fun setupLists(context: Context) {
        val metrics = context.resources.displayMetrics
        // The wrapper height is set to a 16:9 share of the screen width using integer math; a
        // width of 1080 px gives 1080 * 9 / 16 = 607 px.
        val parentHeight = metrics.widthPixels * 9 / 16
        findViewById<FrameLayout>(R.id.dealer_image_wrapper)?.updateLayoutParams {
            height = parentHeight
        }

        // Both hour lists scroll horizontally and use the adapter fields, which may already hold
        // items from an earlier bind.
        findViewById<RecyclerView>(R.id.dealer_schedule_list)?.apply {
            layoutManager = LinearLayoutManager(this@DealerDetailFragment.requireContext(), RecyclerView.HORIZONTAL, false)
            setHasFixedSize(true)
            adapter = operationalHoursAdapter
        }

        findViewById<RecyclerView>(R.id.dealer_service_booking_list)?.apply {
            layoutManager = LinearLayoutManager(this@DealerDetailFragment.requireContext(), RecyclerView.HORIZONTAL, false)
            setHasFixedSize(true)
            adapter = bookingHoursAdapter
        }
    }

    /**
     * On failure data is null, so every dealer field is sent as null next to success_status false.
     */
    private fun trackDetailEvent(success: Boolean, data: DealerModel.Data?) {
        trackEvent("Find Dealer - Detail") {
            add("current_page" to "Find Dealer")
            add("success_status" to success)
            add("dealer_latitude" to data?.latitude)
            add("dealer_longitude" to data?.longitude)
            add("dealer_id" to data?.dealer_id)
            add("dealer_name" to data?.name)
            add("dealer_nick" to data?.nickname)
            add("dealer_address" to data?.address)
            add("dealer_type" to data?.type)
            add("dealer_facility" to data?.dealer_status)
            add("is_favorite" to data?.is_favorite)
            add("dealer_telp" to data?.phone?.let { it.joinToString() })
            add("dealer_fax" to data?.fax)
        }
    }

    private fun trackFavoriteEvent(status: String, data: DealerModel.Data?) {
        trackEvent(status) {
            add("current_page" to "Find Dealer")
            add("success_status" to true)
            add("dealer_id" to data?.dealer_id)
            add("dealer_name" to data?.name)
            add("dealer_nick" to data?.nickname)
        }
    }

    /**
     * A nested class rather than an inner one, so it holds the fragment through an explicit
     * reference. Inside the launched block, the analytics event is sent before the view model's
     * add or remove call.
     */
    class FavoriteClickListener(
        private val data: DealerModel.Data,
        private val fragment: DealerDetailFragment
    ) : ClickThrottleListener() {
        override fun onThrottledClick(v: View?) {
            if (data.is_favorite) {
                fragment.launch {
                    fragment.trackFavoriteEvent("Find Dealer - Delete Favorite", data)
                    fragment.viewModel.removeFavorite(
                        DealerPostFavorite(data.dealer_id)
                    )
                }
            } else {
                fragment.launch {
                    fragment.trackFavoriteEvent("Find Dealer - Favorite", data)
                    fragment.viewModel.addFavorite(
                        DealerPostFavorite(data.dealer_id)
                    )
                }
            }
        }
    }
}
