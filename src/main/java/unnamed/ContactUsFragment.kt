/*
 * Builds a contact page in code: a scrolling vertical column with an embedded Google map,
 * head-office and customer-care text rows, two phone rows that open a confirm-then-dial dialog,
 * and a button that gates a leave-message screen. The view tree is made in onCreateView; once the
 * activity is ready, permissions are requested and the map marker is placed only from the granted
 * callback. checkFormAccess chooses between posting a navigation event, asking the user to
 * complete the profile, or asking them to log in. It runs both from the button and whenever the
 * vehicles LiveData emits. Screen and popup analytics go through logEvent, with trackScreen adding
 * the page name.
 */
package unnamed

import android.Manifest
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment that shows the contact us page.
 */
class ContactUsFragment : BaseFragment() {
    /**
     * Stays null until the getMapAsync callback in setupMap delivers the map; nothing else assigns
     * it.
     */
    var mMap: GoogleMap? = null
    /**
     * Created once per fragment instance, so the same map fragment is reused if the view is
     * rebuilt; the isAdded check in onCreateView keeps it from being added twice.
     */
    val mapFragment: SupportMapFragment = SupportMapFragment.newInstance()
    /**
     * sharedViewModel scopes these two to the host activity, so other fragments of that activity
     * get the same instances; contactViewModel carries navigation events out of this screen.
     */
    val contactViewModel: CarNavigatorViewModel by sharedViewModel()
    val viewModel: ContactUsViewModel by sharedViewModel()
    /**
     * Fragment-scoped, unlike the two above; its vehicles and isLoading streams drive
     * observeViewModels.
     */
    val vehicleViewModel: ContactViewModel by viewModel()

    /**
     * Each child is created, styled, attached to the column through IntentHelper.addView and then
     * given layout params. The order of the blocks is the top-to-bottom order on screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createUi(this) {

            val scrollView = scrollContainer {
                customLinearLayout {

                    ViewColors.setBackgroundColorResource(this, R.drawable.contentBackground)
                    // Shared inset for the text rows, also reused as the heading's top padding and
                    // as the button's side and bottom margins.
                    val paddingInPx = intDpToPixels(context, 20)
                    id = R.id.contactUsContainer
                    orientation = LinearLayout.VERTICAL

                    // Add Map
                    frameContainer {
                        // The id must be set before the transaction below, because add uses this
                        // id as the container that receives the map fragment.
                        id = R.id.mapContainer
                        ViewColors.setBackgroundColorResource(this, R.drawable.mapBackground)
                        if (!mapFragment.isAdded) {
                            // The child fragment manager ties the map's lifecycle to this
                            // fragment; commit is asynchronous, so the map is attached after this
                            // builder has returned.
                            val fragmentManager = childFragmentManager
                            val fragmentTransaction = fragmentManager.beginTransaction()
                            fragmentTransaction.add(id, mapFragment)
                            fragmentTransaction.commit()
                        }
                        IntentHelper.addView(this@customLinearLayout, this)
                        // Fixed 250dp height; inside a wrap-content column the map would otherwise
                        // have no height of its own.
                        val lp = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                intDpToPixels(context, 250)
                        )
                        layoutParams = lp
                    }

                    // Centered section heading; it is the only row with top padding, which
                    // separates it from the map.
                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 20f
                        gravity = Gravity.CENTER
                        text = "HEAD OFFICE"
                        applySecondaryTextStyle()
                        applyCustomFont()
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)
                        ViewColors.setPaddingTop(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent)
                    }

                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 16f
                        text = "Acme Auto Corporation"
                        applySecondaryTextStyle()
                        applyCustomFont()
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        val lp = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        )
                        // The 23dp top margin here and on the customer-care title spaces the
                        // section titles further apart than the 8dp gap between detail rows.
                        lp.topMargin = intDpToPixels(context,23)
                        layoutParams = lp
                    }

                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 14f
                        text = "Jl. Contoh No. 1, Kota Contoh - 00000 P.O.BOX 0000"
                        applySecondaryTextStyle()
                        // Only this row sizes its start icon explicitly to 16dp; the other rows
                        // use setStartDrawableWithDefaults.
                        setStartDrawable(R.drawable.iconAddress,intDpToPixels(context,16))
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent).apply {
                            topMargin = intDpToPixels(context,8)
                        }
                    }

                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 14f
                        text = "(021) 555-0100"
                        applySecondaryTextStyle()
                        // Tapping the span logs the popup event and shows a confirm dialog. Only
                        // the positive choice calls PhoneDialer.dial; the negative one just
                        // dismisses.
                        val call = object : ClickableSpan() {
                            override fun onClick(view: View) {
                                logEvent("Pop Up Tracking") {
                                    add(Pair("current_page", "CONTACT_US"))
                                    add(Pair("user_access", "CALL_CS"))
                                    add(Pair("show_reason", "CONFIRM_CALL_MITSUBISHI_CS"))
                                }
                                this@createUi.ctx.showAlertDialog {
                                    setMessage("Apakah anda ingin menelepon kontak Acme Auto?")
                                    setPositiveText("Panggil") {
                                        PhoneDialer.dial(this@createUi.ctx, text.toString())
                                    }
                                    setNegativeText("Batalkan") {
                                        it.dismiss()
                                    }
                                }.show()
                            }

                            // super keeps the default link color and styling; only the underline
                            // is switched off.
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.isUnderlineText = false
                            }
                        }
                        // Passes the full text as the only phrase, with call as the only span, so
                        // the link covers the whole row.
                        linkifyText(arrayOf(text.toString()), arrayOf(call))
                        setStartDrawableWithDefaults(R.drawable.iconPhone)
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        ).apply {
                            topMargin = intDpToPixels(context,8)
                        }
                    }

                    // This second number gets no span, so it is displayed but cannot be tapped.
                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 14f
                        text = "(021) 555-0101"
                        applySecondaryTextStyle()
                        setStartDrawableWithDefaults(R.drawable.iconPhoneAlt)
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        ).apply {
                            topMargin = intDpToPixels(context,8)
                        }
                    }

                    // Plain text with no click handling; it is the only detail row that sets
                    // vertical centering.
                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 14f
                        text = "contact@company.example"
                        applySecondaryTextStyle()
                        setStartDrawableWithDefaults(R.drawable.iconEmail)
                        gravity = Gravity.CENTER_VERTICAL
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        ).apply {
                            topMargin = intDpToPixels(context,8)
                        }
                    }

                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 16f
                        text = "Acme Auto Customer Care"
                        applySecondaryTextStyle()
                        applyCustomFont()
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        ).apply {
                            topMargin = intDpToPixels(context,23)
                        }
                    }

                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 14f
                        text = "0800-0-000 000"
                        applySecondaryTextStyle()
                        // Same confirm-then-dial flow and tracking values as the head-office
                        // number, built as a separate span for this view.
                        val call = object : ClickableSpan() {
                            override fun onClick(view: View) {
                                logEvent("Pop Up Tracking") {
                                    add(Pair("current_page", "CONTACT_US"))
                                    add(Pair("user_access", "CALL_CS"))
                                    add(Pair("show_reason", "CONFIRM_CALL_MITSUBISHI_CS"))
                                }
                                this@createUi.ctx.showAlertDialog {
                                    setMessage("Apakah anda ingin menelepon kontak Acme Auto?")
                                    setPositiveText("Panggil") {
                                        PhoneDialer.dial(this@createUi.ctx, text.toString())
                                    }
                                    setNegativeText("Batalkan") {
                                        it.dismiss()
                                    }
                                }.show()
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.isUnderlineText = false
                            }
                        }
                        linkifyText(arrayOf(text.toString()), arrayOf(call))
                        setStartDrawableWithDefaults(R.drawable.iconPhone)
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        ).apply {
                            topMargin = intDpToPixels(context,8)
                        }
                    }

                    TextView(context).apply {
                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        textSize = 14f
                        text = "Senin - Minggu, 24 jam"
                        applySecondaryTextStyle()
                        setStartDrawableWithDefaults(R.drawable.iconClock)
                        ViewColors.setPaddingStart(this, paddingInPx)
                        ViewColors.setPaddingEnd(this, paddingInPx)

                        IntentHelper.addView(this@customLinearLayout, this)
                        layoutParams = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        ).apply {
                            topMargin = intDpToPixels(context,8)
                        }
                    }

                    // Leads to checkFormAccess, so a click ends in a navigation event, a profile
                    // prompt or a login prompt.
                    Button(context).apply {
                        text = "Tinggalkan Pesan"
                        textSize = 20f

                        setOnClickListener(object : SafeClickListener() {
                            override fun onSafeClick(view: View) {
                                checkFormAccess()
                            }
                        })

                        typeface = ResourcesCompat.getFont(context, R.font.appFont)
                        setBackgroundRes(R.drawable.buttonBackground)
                        ViewColors.setTextColorResource(this, R.color.buttonText)
                        ViewColors.setPaddingStart(this, intDpToPixels(context,10))
                        ViewColors.setPaddingEnd(this, intDpToPixels(context,10))
                        ViewColors.setPaddingTop(this, intDpToPixels(context,2))
                        ViewColors.setPaddingBottom(this, intDpToPixels(context,2))

                        // minHeight 0 and no font padding let the height follow the text plus the
                        // 2dp vertical padding instead of the platform minimum; isAllCaps false
                        // keeps the label's casing.
                        isAllCaps = false
                        minHeight = intDpToPixels(context,0)
                        includeFontPadding = false

                        IntentHelper.addView(this@customLinearLayout, this)
                        val lp = LinearLayout.LayoutParams(
                                LayoutSizes.matchParent,
                                LayoutSizes.wrapContent
                        )
                        lp.marginStart = paddingInPx
                        lp.marginEnd = paddingInPx
                        lp.bottomMargin = paddingInPx
                        // Leaves a 30dp gap above the button; the bottom margin keeps it off the
                        // end of the scrolled content.
                        lp.topMargin = intDpToPixels(context,30)
                        layoutParams = lp
                    }

                    // Lace everything together
                    IntentHelper.addView(this@scrollContainer, this)
                    // Params are of FrameLayout type because the column's parent is the scroll
                    // container. A wrap-content height lets the column grow past the screen so it
                    // scrolls.
                    layoutParams = FrameLayout.LayoutParams(
                            LayoutSizes.matchParent,
                            LayoutSizes.wrapContent
                    )
                }
            }

            // Attaches the scroll view to the root made by createUi; .view then hands that root
            // back as the fragment's view.
            IntentHelper.addView(this, scrollView)
        }.view
    }

    /**
     * Runs after onCreateView, so viewLifecycleOwner exists for observeViewModels. The permission
     * request comes first, and setupMap waits on its result.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requestLocationPermissions()
        trackScreen("Contact Us")
        observeViewModels()
        setupTracking(requireContext())
    }

    /**
     * Title and profile are refreshed on every resume, including the return from the login or
     * edit-profile links opened by checkFormAccess.
     */
    override fun onResume() {
        super.onResume()
        setTitleRes(R.string.contactUsTitle)
        loadProfile()
    }

    /**
     * Asks for the location and call permissions.
     */
    fun requestLocationPermissions() {
        // When the fragment is detached, activity is null and nothing is requested. The map marker
        // is set up only from the granted callback.
        activity?.askPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE
        ) {
            onGranted {
                log("Location Granted")
                setupMap()
            }
            // A denial only logs the popup event; the map then gets neither a marker nor a camera
            // move.
            onDenied {
                logEvent("Pop Up Tracking") {
                    add(Pair("current_page", "CONTACT_US"))
                    add(Pair("user_access", "LEAVE_MESSAGE"))
                    add(Pair("show_reason", "CONFIRM_PERMISSION_USE_LOCATION_CALL"))
                }
            }
            // In the rationale dialog, yes continues the pending request through proceed, and no
            // finishes the whole host activity rather than just this screen.
            onShowRationale { request ->
                requireActivity().showAlertDialog {
                    setMessageRes(R.string.permissionRationaleMessage)
                    setPositiveButton(android.R.string.yes) {
                        request.proceed()
                    }
                    setNegativeButton(android.R.string.no) {
                        requireActivity().finish()
                    }
                }.show()
            }
            // With the permissions refused for good, acknowledging the dialog dismisses it and
            // navigates back out of this screen.
            onNeverAskAgain {
                requireActivity().showAlertDialog {
                    setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan")
                    setPositiveButton(android.R.string.ok) {
                        it.dismiss()
                        activity?.onBackPressed()
                    }
                }.show()
            }
        }
    }


    /**
     * Registers a callback with getMapAsync, so the marker and camera change happen when the map
     * is ready, possibly after this method returns. The marker uses a custom drawable icon, and
     * moveCamera jumps without animation to the same point at zoom 18.
     */
    fun setupMap() {
        // Puts the head office marker on the map
        val headOffice = LatLng(-6.178220, 106.876891)
        mapFragment.getMapAsync { googleMap ->
            mMap = googleMap
            val markerOptions = MarkerOptions().apply {
                title("Head Office")
                icon(
                        IconCreator.createDrawableIcon(
                                R.drawable.markerHeadOffice
                        )
                )
                position(headOffice)
            }

            googleMap?.addMarker(markerOptions)
            // Move the map to HQ Point
            mMap?.moveCamera(
                    CameraUpdateFactory
                            .newLatLngZoom(headOffice, 18f)
            )
        }
    }


    /**
     * If the user is not logged in, a dialog offers the login deep link. If the profile is
     * complete, a navigation event with LeaveMsgFragment.TAG is posted; if it is incomplete, an
     * edit-profile prompt is shown. If isProfileComplete returns null, apply is skipped and
     * nothing happens at all, not even a dialog.
     */
    fun checkFormAccess() {
        if (viewModel.isLoggedIn()) {
            viewModel.isProfileComplete()?.apply {
                // If profile complete, goto Leave Message Page
                if (this) {
                    // Logged with success_status, because trackScreen adds that flag for any name
                    // other than "Contact Us".
                    trackScreen("Contact Us - Form")
                    // Navigation is only requested here: the event is set on the activity-scoped
                    // view model instead of running a fragment transaction.
                    contactViewModel
                            .setNavigator(
                                    NavigationEvent(LeaveMsgFragment.TAG)
                            )
                }
                // Else, prompt user to complete profile
                else {
                    // "Bounced" also goes through trackScreen, so it is logged with success_status
                    // true as well.
                    trackScreen("Contact Us - Bounced")
                    logEvent("Pop Up Tracking") {
                        add(Pair("current_page", "CONTACT_US"))
                        add(Pair("user_access", "LEAVE_MESSAGE"))
                        add(Pair("show_reason", "NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES"))
                    }
                    requireActivity().showAlertDialog {
                        setMessage("Profile Anda belum lengkap, lengkapi sekarang?")
                        setPositiveButton(android.R.string.yes) {
                            // Opens the edit-profile deep link through NavigationHelper; onResume
                            // reloads the profile when this screen is resumed.
                            NavigationHelper.openUrl(this@ContactUsFragment, "sellara://editprofile")
                        }
                        setNegativeButton(android.R.string.no) {
                            it.dismiss()
                        }
                    }.show()
                }
            }
        } else {
            logEvent("Pop Up Tracking") {
                add(Pair("current_page", "CONTACT_US"))
                add(Pair("user_access", "LEAVE_MESSAGE"))
                add(Pair("show_reason", "LOGIN_REQUIRED_TO_ACCESS_FEATURES"))
            }

            // For a logged-out user, yes opens the login deep link and no only dismisses the
            // dialog.
            requireActivity().showAlertDialog {
                setMessageRes(R.string.loginRequiredMessage)
                setPositiveButton(android.R.string.yes) {
                    NavigationHelper.openUrl(this@ContactUsFragment, "sellara://login")
                }
                setNegativeButton(android.R.string.no) {
                    it.dismiss()
                }
            }.show()
        }
    }


    /**
     * Starts getProfile in a coroutine and returns at once. The result is not used here;
     * checkFormAccess reads the profile state from the same view model.
     */
    fun loadProfile() {
        launch {
            viewModel.getProfile()
        }
    }


    /**
     * Observers are bound to the view lifecycle, so they stop with the view and are registered
     * again each time onActivityCreated runs. Each vehicles emission re-runs checkFormAccess,
     * including a current value delivered on registration. That can navigate or show a dialog
     * without any click.
     */
    fun observeViewModels() {
        vehicleViewModel.run {
            vehicles.observe(viewLifecycleOwner) {
                checkFormAccess()
            }

            // Each emitted Boolean maps directly to showLoading or hideLoading.
            isLoading.observe(viewLifecycleOwner) {
                if (it) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
        }
    }

    /**
     * trackScreen("Contact Us") logs only current_page, while trackScreen("Contact Us - Form")
     * also adds success_status = true. The comparison is an exact string match, so any other name,
     * even a differently cased one, gets the flag.
     */
    fun trackScreen(event: String) {
        logEvent(event) {
            add(Pair("current_page", "Contact Us"))
            if (event != "Contact Us") {
                add(Pair("success_status", true))
            }
        }
    }

    companion object {
        /**
         * TAG is the fully qualified class name, and tag is a getter that returns the same value.
         */
        val TAG: String = ContactUsFragment::class.java.name
        val tag: String get() = TAG
    }

}
