/*
 * Shows one vehicle's details in a dialog: basic data, warranty, service packages, insurance
 * benefits and shared-VIN members, all filled from LiveData on a view model shared with the host
 * activity. onViewCreated styles the tab strips and attaches the package pager, then subscribes to
 * the view model, wires the click handlers, and posts a page-view analytics event. The
 * vehicle-detail observer writes the text views and caches vin and bookletUrl, which the PDI/PKT
 * buttons and the booklet download read later, so those handlers see null or an empty string until
 * the first emission. Five collapsible cards each keep an expanded flag that the matching
 * set...Visible method animates and then flips. A permission result carrying this fragment's
 * request code starts the booklet download through the view model.
 */
package unnamed

import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehiclePdiPktActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Locale

/**
 * Extends DialogFragmentType and is built through newInstance; its state lives in plain fields and
 * is filled by the vehicleDetail observer.
 */
class VehicleDetailFragment : DialogFragmentType() {

    /**
     * Set on each vehicle-detail emission; a null id becomes the text "0".
     */
    private var vehicleId: String? = null
    /**
     * An empty value means no booklet, and requestFileDownload shows a toast instead of
     * downloading.
     */
    private var bookletUrl: String = ""
    /**
     * Compared in onRequestPermissionsResult, where results carrying any other code are passed to
     * super without being handled here.
     */
    private val permissionRequestCode = 100

    /**
     * Each flag is true while its card's content is shown, and every flag starts true. A header
     * tap passes the current value to the matching set...Visible method, which hides the content
     * when it gets true and then negates the flag. For example, the first tap on the basic-info
     * header passes true, hides the content and leaves the flag false.
     */
    private var basicInfoExpanded = true
    private var warrantyExpanded = true
    private var packageExpanded = true
    private var insuranceExpanded = true
    private var shareVinExpanded = true

    /**
     * Taken from getVehicle_chassis, not from getVin, which only fills the tvVin text.
     */
    private var vin: String? = null
    private var brandName: String? = null
    private var productionYear: String? = null

    /**
     * Resolved through Koin's sharedViewModel, so the instance belongs to the host activity and
     * outlives this fragment's view.
     */
    private val viewModel: VehicleInsuranceViewModel by sharedViewModel()

    companion object {
        // Returns the base type and passes the bundle through as arguments, null included.
        fun newInstance(bundle: Bundle?): DialogFragmentType {
            return VehicleDetailFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Inflates without attaching to container; the fragment system adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_vehicle_detail, container, false)

    /**
     * Setup order: tabs and pager first, then the observers, then the click handlers, all after
     * the view exists, because every step looks views up through view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTabs()
        observeViewModel()
        setupClickListeners()
        // Posting to the view's queue delays the page-view event until onViewCreated has returned
        // and the queued message runs.
        view.post { trackPageView() }
    }

    /**
     * Styles both tab strips, attaches the package pager once, and keeps the fragmentPackage
     * container in step with the selected package page.
     */
    private fun setupTabs() {

        // ===== TAB 1 =====
        val tabLayout = view?.findViewById<TabLayout>(R.id.tabLayout)

        // ColorStateList picks the first state set that matches, so selected tabs get tabSelected
        // and the empty set catches all other tabs in dark gray; swapping the two entries would
        // paint every tab gray.
        tabLayout?.setTabTextColors(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                ),
                intArrayOf(
                    ContextCompat.getColor(requireContext(), R.color.tabSelected),
                    ContextCompat.getColor(requireContext(), android.R.color.darker_gray)
                )
            )
        )
        tabLayout?.setSelectedTabIndicator(ContextCompat.getDrawable(requireContext(), R.drawable.ic_navbar_background))


        // ===== TAB 2 =====
        val adapter = StringListAdapter(emptyList<String>())

        // Styled the same way as the first strip; only the view id differs.
        val tabLayoutPackage = view?.findViewById<TabLayout>(R.id.tabLayoutPackage)
        tabLayoutPackage?.setTabTextColors(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                ),
                intArrayOf(
                    ContextCompat.getColor(requireContext(), R.color.tabSelected),
                    ContextCompat.getColor(requireContext(), android.R.color.darker_gray)
                )
            )
        )
        tabLayoutPackage?.setSelectedTabIndicator(ContextCompat.getDrawable(requireContext(), R.drawable.ic_navbar_background))


        // Titles line up by index with tabFragmentsPackage, and the page factory pairs them by
        // position.
        val tabTitlesPackage = listOf("Paket Smart", "Paket Extended")
        val tabFragmentsPackage = listOf(
            SmartPackageFragment.newInstance(null),
            VehicleServiceHistoryFragment.newInstance(null),
        )

        val viewPagerPackage = view?.findViewById<ViewPager>(R.id.viewPager_package)
        // The pager adapter is only attached once
        if (viewPagerPackage?.adapter == null) {
            // The page count is the number of titles (2), so the factory is only asked for
            // positions 0 and 1, both valid in both lists.
            viewPagerPackage?.adapter = TabPagerAdapter(tabTitlesPackage.size, childFragmentManager).apply {
                setPageFactory { position ->
                    tabFragmentsPackage[position] to tabTitlesPackage[position]
                }
            }
        }
        // Links the strip to the pager, so the tabs follow the pager's pages and selection.
        tabLayoutPackage?.setupWithViewPager(viewPagerPackage)
        tabLayoutPackage?.setSelectedTabIndicator(ContextCompat.getDrawable(requireContext(), R.drawable.ic_navbar_background))
        // Starts on the first page, which matches the Smart package placed in the container just
        // below.
        viewPagerPackage?.setCurrentItem(0, true)

        // The fragmentPackage container is filled apart from the pager; it starts with the Smart
        // package to match page 0.
        val fm = childFragmentManager.beginTransaction()
        fm.replace(
            R.id.fragmentPackage,
            SmartPackageFragment.newInstance(null),
            SmartPackageFragment.tag()
        )

        fm.commit()

        // Page 0 puts a new SmartPackageFragment in the container, and any other index puts a new
        // VehicleServiceHistoryFragment there; each replace builds a fresh instance and commits at
        // once.
        viewPagerPackage?.addPageSelectedListener { selectedPage ->
            if (selectedPage == 0) {
                val fragmentManager = childFragmentManager.beginTransaction()
                fragmentManager.replace(
                    R.id.fragmentPackage,
                    SmartPackageFragment.newInstance(null),
                    SmartPackageFragment.tag()
                )
                fragmentManager.commit()
            } else {
                val fragmentManager = childFragmentManager.beginTransaction()
                fragmentManager.replace(
                    R.id.fragmentPackage,
                    VehicleServiceHistoryFragment.newInstance(null),
                    VehicleServiceHistoryFragment.tag()
                )
                fragmentManager.commit()
            }
        }
    }

    /**
     * Subscribes to three LiveData streams bound to viewLifecycleOwner, so no callback runs once
     * the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.vehicleDetail.observe(viewLifecycleOwner) {

            // Logs the whole detail object as text each time a value arrives.
            AppLogger.log("$it")

            // track to moengage
            trackMoengageEvent(success = true)

            view?.findViewById<TextView>(R.id.tvBrandName)?.text = TextFormatter.valueOrDash(it.getBrand_name())
            view?.findViewById<TextView>(R.id.tvVariantType)?.text = TextFormatter.valueOrDash(it.getVarian_type())
            view?.findViewById<TextView>(R.id.tvPlateNumber)?.text = TextFormatter.valueOrDash(it.getPlate_number())
            view?.findViewById<TextView>(R.id.tvColorName)?.text = TextFormatter.valueOrDash(it.getColor_name())
            view?.findViewById<TextView>(R.id.tvVin)?.text = TextFormatter.valueOrDash(it.getVin())
            // Production year is interpolated directly instead of going through valueOrDash.
            view?.findViewById<TextView>(R.id.tvProductionYear)?.text = "${it.getProduction_year()}"

            val colorCode = it.getColor_code()

            // The swatch shows only when the code is not empty, not "-" and differs from the color
            // name; otherwise it is hidden. A null code passes when the name is non-null, and the
            // resulting "#null" fails to parse and is logged.
            if (colorCode != "" && colorCode != "-" && colorCode != it.getColor_name()) {
                val colorSwatch = view?.findViewById<CardView>(R.id.cvColorSwatch)
                colorSwatch?.visibility = View.VISIBLE
                try {
                    // Color.parseColor takes #RRGGBB or #AARRGGBB, so a code such as FF0000
                    // becomes "#FF0000"; any other format throws and is caught below, leaving the
                    // swatch visible with its earlier tint.
                    val hex = "#$colorCode"
                    colorSwatch?.background?.setTint(Color.parseColor(hex))
                } catch (e: Exception) {
                    AppLogger.log("error parsing $e")
                }
            } else {
                view?.findViewById<CardView>(R.id.cvColorSwatch)?.visibility = View.GONE
            }

            val tvWarrantyStatus = view?.findViewById<TextView>(R.id.tvWarrantyStatus)
            // The status shown here is read back by the PDI and PKT click handlers to build their
            // active_warranty extra.
            val warantyStatus = TextFormatter.valueOrDash(it.getWarranty_status())
            tvWarrantyStatus?.text = warantyStatus
            view?.findViewById<TextView>(R.id.tvWarrantyStartDate)?.text = TextFormatter.valueOrDash(it.getWarranty_start_date_format())
            view?.findViewById<TextView>(R.id.tvWarrantyEndDate)?.text = TextFormatter.valueOrDash(it.getWarranty_end_date_format())
            view?.findViewById<TextView>(R.id.tvWarrantySalesman)?.text =
                TextFormatter.valueOrDash(it.getWarranty_salesman_name())

            // Elvis operator: a missing id is stored as "0".
            vehicleId = "${it.getId() ?: 0}"

            bookletUrl = "${it.getBooklet_url()}"

            vin = it.getVehicle_chassis()

            brandName = it.getBrand_name()

            productionYear = "${it.getProduction_year()}"

            // Assigned raw, without valueOrDash.
            view?.findViewById<TextView>(R.id.tvStnkExpiry)?.text =it.getStnk_expiry_date()

            // run makes the activity the receiver, so `this` in getColor is the activity context,
            // while `view` still resolves to the fragment's view.
            requireActivity().run {
                // Lowercased with the default locale before matching, so "Aktif" and "AKTIF" both
                // reach the first branch. The null and empty branch only hides btn_check_pdi and
                // keeps the text color; every other branch sets a color and hides
                // container_button, btn_pdi and btn_pkt.
                when (it.getWarranty_status()?.lowercase(Locale.getDefault())) {
                    "active", "aktif", "proses" -> {
                        tvWarrantyStatus?.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.status_active
                            )
                        )
                        view?.findViewById<LinearLayout>(R.id.container_button)?.hide()
                        view?.findViewById<Button>(R.id.btn_pdi)?.hide()
                        view?.findViewById<Button>(R.id.btn_pkt)?.hide()
                    }
                    // A null status matches here because the safe call leaves the subject null.
                    null, "" -> {
                        view?.findViewById<Button>(R.id.btn_check_pdi)?.hide()
                    }
                    "expired" -> {
                        tvWarrantyStatus?.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.status_expired
                            )
                        )
                        view?.findViewById<LinearLayout>(R.id.container_button)?.hide()
                        view?.findViewById<Button>(R.id.btn_pdi)?.hide()
                        view?.findViewById<Button>(R.id.btn_pkt)?.hide()
                    }
                    else -> {
                        tvWarrantyStatus?.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.status_default
                            )
                        )
                        view?.findViewById<LinearLayout>(R.id.container_button)?.hide()
                        view?.findViewById<Button>(R.id.btn_pdi)?.hide()
                        view?.findViewById<Button>(R.id.btn_pkt)?.hide()
                    }
                }
            }

            val shareVin = it.getShare_vin()
            val shareVinMembers = shareVin?.getMembers()

            // The member panel is only switched on here; when there are no members the placeholder
            // and panel keep whatever visibility they had before.
            if(shareVin != null && shareVinMembers != null && shareVinMembers.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.tvShareVinPlaceholder)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.clShareVinDetail)?.visibility = View.VISIBLE
            }
            // Assigned even when shareVin is null, which sets null text.
            view?.findViewById<TextView>(R.id.tvOwnerName)?.text = shareVin?.getOwner_name()
            // A new adapter is built on every emission, replacing the previous list, even when the
            // members are null.
            val adapter = ShareVinMemberAdapter(shareVin?.getMembers())
            val rvShareVinMembers = view?.findViewById<RecyclerView>(R.id.rvShareVinMembers)
            rvShareVinMembers?.adapter = adapter
            // With nested scrolling off, the list does not pass nested scroll events to a
            // scrolling parent.
            rvShareVinMembers?.isNestedScrollingEnabled = false
        }

        // Only the success case changes the UI; failure and loading leave whatever an earlier
        // success drew.
        viewModel.insuranceBenefit.observe(viewLifecycleOwner) { resource ->
            when (resource) {


                is Resource.ResourceSuccess -> {
                    // Null data hides the card, but the fields below are still written with null
                    // values.
                    if (resource.data != null) {
                        view?.findViewById<ConstraintLayout>(R.id.clInsuranceDetail)?.visibility =
                            View.VISIBLE
                    } else {
                        view?.findViewById<ConstraintLayout>(R.id.clInsuranceDetail)?.visibility =
                            View.GONE
                    }
                    view?.findViewById<TextView>(R.id.tvInsuranceStartDate)?.text =
                        TextFormatter.valueOrDash(resource.data?.getStart_date())

                    view?.findViewById<TextView>(R.id.tvInsuranceEndDate)?.text =
                        TextFormatter.valueOrDash(resource.data?.getEnd_date())

                    view?.findViewById<TextView>(R.id.tvInsuranceStatus)?.apply {
                        // Placeholder only; both branches below always replace it.
                        this.setText("-")

                        // Active only when the status is exactly 1; null or any other value, for
                        // example 0 or 2, shows Expired.
                        val isActive = resource.data
                            ?.getActive_status()
                            ?.let { status ->
                                when (status) {
                                    1 -> true
                                    else -> false
                                }
                            } ?: false

                        if (isActive) {
                            text = "Active"
                            setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.status_active
                                )
                            )
                        } else {
                            text = "Expired"
                            setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.status_expired
                                )
                            )
                        }
                    }

                    // Collects benefit names in order and drops null ones, so names A, null and B
                    // give the list A and B.
                    val dataBenefit = mutableListOf<String>()
                    resource.data?.getBenefit()?.forEach {
                        it.getName()?.let {
                            dataBenefit.add(it)
                        }
                    }
                    AppLogger.log("cek data benefit = $dataBenefit")

                    val adapter = StringListAdapter(dataBenefit)
                    val rvBenefits = view?.findViewById<RecyclerView>(R.id.rvInsuranceBenefits)
                    // A new vertical layout manager and adapter are set on every success emission.
                    rvBenefits?.layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                    rvBenefits?.adapter = adapter

                    val tabFragments = listOf(
                        SmartPackageFragment.newInstance(null),
                        VehicleServiceHistoryFragment.newInstance(null),
                    )

                    val viewPager = view?.findViewById<ViewPager>(R.id.vpInsurance)
                    // Tab count and titles are taken from the benefit names
                    val isNewAdapter = viewPager?.adapter == null
                    if (isNewAdapter) {
                        // Pages are capped at the two fragments above: 3 benefit names give 2
                        // pages, 1 name gives 1, and an empty list gives none. The factory keeps
                        // this emission's list, so later emissions keep the first page count and
                        // titles.
                        viewPager?.adapter = TabPagerAdapter(minOf(dataBenefit.size, tabFragments.size), childFragmentManager).apply {
                            setPageFactory { position ->
                                tabFragments[position] to dataBenefit[position]
                            }
                        }
                    }

                    // This is the same tabLayout id styled as the first strip in setupTabs.
                    val tabLayout = view?.findViewById<TabLayout>(R.id.tabLayout)
                    tabLayout?.setupWithViewPager(viewPager)
                    tabLayout?.setSelectedTabIndicator(ContextCompat.getDrawable(requireContext(), R.drawable.ic_navbar_background))
                    viewPager?.setCurrentItem(0, true)

                    // Each success emission resets the container to the "Life Insurance" fragment,
                    // matching the pager's jump to page 0.
                    val fm = childFragmentManager.beginTransaction()
                    fm.replace(
                        R.id.fragmentInsurance,
                        VehicleInsuranceFragment.newInstance(bundleOf("NameVehicle" to "Life Insurance")),
                        VehicleInsuranceFragment.tag()
                    )

                    fm.commit()

                    // Page 0 passes "Life Insurance" under the "NameVehicle" key, and any other
                    // page passes "Tire Insurance"; each selection commits a new fragment
                    // instance.
                    if (isNewAdapter) viewPager?.addPageSelectedListener { selectedPage ->
                        if (selectedPage == 0) {
                            val fragmentManager = childFragmentManager.beginTransaction()
                            fragmentManager.replace(
                                R.id.fragmentInsurance,
                                VehicleInsuranceFragment.newInstance(bundleOf("NameVehicle" to "Life Insurance")),
                                VehicleInsuranceFragment.tag()
                            )
                            fragmentManager.commit()
                        } else {
                            val fragmentManager = childFragmentManager.beginTransaction()
                            fragmentManager.replace(
                                R.id.fragmentInsurance,
                                VehicleInsuranceFragment.newInstance(bundleOf("NameVehicle" to "Tire Insurance")),
                                VehicleInsuranceFragment.tag()
                            )
                            fragmentManager.commit()
                        }
                    }
                }

                is Resource.ResourceFailure -> {
                }

                is Resource.ResourceLoading -> {
                }
                else -> {}
            }
        }

        // Only true values send the event with success false; a loading cycle followed by a detail
        // value therefore gives one false event and then one true event.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                trackMoengageEvent(false)
            }
        }
    }

    /**
     * Sends the event "My Vehicle Revamp Data" with the current page and the given success flag;
     * called with true from the detail observer and false from the loading observer.
     */
    private fun trackMoengageEvent(success: Boolean) {
        sendMoengageEvent(
            "My Vehicle Revamp Data",
        ){
            add("current_page" to "My Vehicle Revamp")
            add("success_status" to success)
        }
    }

    /**
     * Attaches the current page name and the id from UserSession, read when the posted call runs.
     */
    private fun trackPageView() {
        sendTdEvent("t107026_mymitsubishiapp_myvehicledata") {
            add("current_page" to "My Vehicle")
            add("user_id" to UserSession.userId)
        }
    }

    /**
     * Every handler sits in onThrottledClick of an anonymous listener subclass; header handlers
     * pass the current expanded flag to their set...Visible method.
     */
    private fun setupClickListeners() {
        view?.findViewById<Button>(R.id.btnShareVin)?.setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Hands an app deep link to NavigationHelper with this fragment as the caller.
                NavigationHelper.openUrl(
                    this@VehicleDetailFragment,
                    "exampleapp://vehiclesharing"
                );
            }
        })

        view?.findViewById<Button>(R.id.btnFaq)?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Bundles a toolbar title and a page link under AppConfig keys, then sends them as
                // extras to WebViewActivity.
                val bundle = bundleOf(
                    AppConfig.TOOLBAR_TITLE_KEY to "FAQ",
                    AppConfig.LINK_KEY to "https://insurance.example/insurance-benefit-faq"
                )
                startActivity(IntentHelper.createIntent(requireActivity(), WebViewActivity::class.java).putExtras(bundle));
            }
        })

        // The flag is read at tap time, so each tap sees the value the previous toggle left
        // behind.
        view?.findViewById<ConstraintLayout>(R.id.cl_basic_information)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) = setBasicInfoVisible(basicInfoExpanded)
            })
        view?.findViewById<ConstraintLayout>(R.id.clWarrantyInfo)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) = setWarrantyVisible(warrantyExpanded)
            })
        view?.findViewById<ConstraintLayout>(R.id.clPackage)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) = setPackageVisible(packageExpanded)
            })
        view?.findViewById<ConstraintLayout>(R.id.clInsurance)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) = setInsuranceVisible(insuranceExpanded)
            })

        view?.findViewById<ConstraintLayout>(R.id.clShareVin)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) = setShareVinVisible(shareVinExpanded)
            })

        // btn_check_pdi and btn_pdi start the same activity with identical extras: type PDI, the
        // cached vin and active_warranty.
        view?.findViewById<Button>(R.id.btn_check_pdi)?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // active_warranty is true only when the status text reads exactly "Aktif" or
                // "Proses"; a missing status view gives the text "null", which yields false.
                startActivity(
                    IntentHelper.createIntent(requireActivity(), VehiclePdiPktActivity::class.java)
                        .putExtra("type", "PDI")
                        .putExtra("vin", vin)
                        .putExtra("active_warranty", view?.findViewById<TextView>(R.id.tvWarrantyStatus)?.text.toString() == "Aktif" || view?.findViewById<TextView>(R.id.tvWarrantyStatus)?.text.toString() == "Proses")
                )
            }
        })

        view?.findViewById<Button>(R.id.btn_pdi)?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                startActivity(
                    IntentHelper.createIntent(requireActivity(), VehiclePdiPktActivity::class.java)
                        .putExtra("type", "PDI")
                        .putExtra("vin", vin)
                        .putExtra("active_warranty", view?.findViewById<TextView>(R.id.tvWarrantyStatus)?.text.toString() == "Aktif" || view?.findViewById<TextView>(R.id.tvWarrantyStatus)?.text.toString() == "Proses")
                )
            }
        })

        // Same as the PDI handlers, except that the type extra is PKT.
        view?.findViewById<Button>(R.id.btn_pkt)?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                startActivity(
                    IntentHelper.createIntent(requireActivity(), VehiclePdiPktActivity::class.java)
                        .putExtra("type", "PKT")
                        .putExtra("vin", vin)
                        .putExtra("active_warranty", view?.findViewById<TextView>(R.id.tvWarrantyStatus)?.text.toString() == "Aktif" || view?.findViewById<TextView>(R.id.tvWarrantyStatus)?.text.toString() == "Proses")
                )
            }
        })
    }


    /**
     * Animates the insurance content and flips insuranceExpanded; getting true hides the content
     * and sets the up arrow, getting false shows it and sets the down arrow.
     */
    private fun setInsuranceVisible(isExpanded: Boolean) {
        // Slide from the top over 600 ms, limited to the content view so the rest of the card
        // moves without that animation.
        val transition: Transition = Slide(Gravity.TOP)
        transition.duration = 600
        transition.addTarget(R.id.clInsuranceContent)

        when (isExpanded) {
            true -> view?.findViewById<ImageView>(R.id.ivInsuranceArrow)?.setImageResource(R.drawable.ic_arrow_up)
            else -> view?.findViewById<ImageView>(R.id.ivInsuranceArrow)?.setImageResource(R.drawable.ic_arrow_down)
        }

        // beginDelayedTransition must run before the visibility change below, because it records
        // the scene and animates the next layout change inside the card.
        view?.findViewById<ConstraintLayout>(R.id.clInsuranceCard)
            ?.let { parent -> TransitionManager.beginDelayedTransition(parent, transition) }

        view?.findViewById<ConstraintLayout>(R.id.clInsuranceContent)?.also {
            // The flag flips only when the content view is found, so a missing view leaves the
            // state as it was.
            it.visibility = if (isExpanded) View.GONE else View.VISIBLE
            it.bringToFront()
            insuranceExpanded = !insuranceExpanded
        }
    }

    /**
     * Same toggle for the package card: slide on clPackageContent, arrow on ivPackageArrow, and
     * packageExpanded flipped afterwards.
     */
    private fun setPackageVisible(isExpanded: Boolean) {
        val transition: Transition = Slide(Gravity.TOP)
        transition.duration = 600
        transition.addTarget(R.id.clPackageContent)

        when (isExpanded) {
            true -> view?.findViewById<ImageView>(R.id.ivPackageArrow)?.setImageResource(R.drawable.ic_arrow_up)
            else -> view?.findViewById<ImageView>(R.id.ivPackageArrow)?.setImageResource(R.drawable.ic_arrow_down)
        }

        view?.findViewById<ConstraintLayout>(R.id.clPackageCard)
            ?.let { parent -> TransitionManager.beginDelayedTransition(parent, transition) }

        view?.findViewById<ConstraintLayout>(R.id.clPackageContent)?.also {
            it.visibility = if (isExpanded) View.GONE else View.VISIBLE
            // bringToFront keeps the sliding content above its siblings in the card during the
            // animation.
            it.bringToFront()
            packageExpanded = !packageExpanded
        }
    }

    /**
     * Same toggle for the shared-VIN card, animated inside clShareVinCard.
     */
    private fun setShareVinVisible(isExpanded: Boolean) {
        val transition: Transition = Slide(Gravity.TOP)
        transition.duration = 600
        transition.addTarget(R.id.clShareVinContent)

        when (isExpanded) {
            true -> view?.findViewById<ImageView>(R.id.ivShareVinArrow)?.setImageResource(R.drawable.ic_arrow_up)
            else -> view?.findViewById<ImageView>(R.id.ivShareVinArrow)?.setImageResource(R.drawable.ic_arrow_down)
        }

        view?.findViewById<ConstraintLayout>(R.id.clShareVinCard)
            ?.let { parent -> TransitionManager.beginDelayedTransition(parent, transition) }

        view?.findViewById<ConstraintLayout>(R.id.clShareVinContent)?.also {
            it.visibility = if (isExpanded) View.GONE else View.VISIBLE
            it.bringToFront()
            shareVinExpanded = !shareVinExpanded
        }
    }

    /**
     * Uses clInfoCard as the transition root, the same root as the basic-info toggle, so both
     * sections animate inside one card.
     */
    private fun setWarrantyVisible(isExpanded: Boolean) {
        val transition: Transition = Slide(Gravity.TOP)
        transition.duration = 600
        transition.addTarget(R.id.clWarrantyContent)

        when (isExpanded) {
            true -> view?.findViewById<ImageView>(R.id.ivWarrantyArrow)?.setImageResource(R.drawable.ic_arrow_up)
            else -> view?.findViewById<ImageView>(R.id.ivWarrantyArrow)?.setImageResource(R.drawable.ic_arrow_down)
        }

        view?.findViewById<ConstraintLayout>(R.id.clInfoCard)
            ?.let { parent -> TransitionManager.beginDelayedTransition(parent, transition) }

        view?.findViewById<ConstraintLayout>(R.id.clWarrantyContent)?.also {
            it.visibility = if (isExpanded) View.GONE else View.VISIBLE
            it.bringToFront()
            warrantyExpanded = !warrantyExpanded
        }
    }

    /**
     * Toggles the basic-info content inside clInfoCard; the flag passed in is basicInfoExpanded,
     * read when the header is tapped.
     */
    private fun setBasicInfoVisible(isExpanded: Boolean) {
        val transition: Transition = Slide(Gravity.TOP)
        transition.duration = 600
        transition.addTarget(R.id.clBasicInfoContent)

        when (isExpanded) {
            true -> view?.findViewById<ImageView>(R.id.ivBasicArrow)?.setImageResource(R.drawable.ic_arrow_up)
            else -> view?.findViewById<ImageView>(R.id.ivBasicArrow)?.setImageResource(R.drawable.ic_arrow_down)
        }

        view?.findViewById<ConstraintLayout>(R.id.clInfoCard)
            ?.let { parent -> TransitionManager.beginDelayedTransition(parent, transition) }

        view?.findViewById<ConstraintLayout>(R.id.clBasicInfoContent)?.also {
            it.visibility = if (isExpanded) View.GONE else View.VISIBLE
            it.bringToFront()
            basicInfoExpanded = !basicInfoExpanded
        }
    }

    /**
     * Only calls super; no extra cleanup happens here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows "File not available" when bookletUrl is empty; otherwise the download starts.
     */
    private fun requestFileDownload() {
        if (bookletUrl.isNotEmpty()) {
            startFileDownload()
        } else {
            Toast.makeText(requireActivity(), "File not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The toast appears before the request; writing the file is left to downloadFileToStorage in
     * the view model, which receives the context.
     */
    private fun startFileDownload() {
        Toast.makeText(requireActivity(), "Downloading file . . .", Toast.LENGTH_SHORT).show()
        viewModel.downloadFileToStorage(bookletUrl, requireContext())
    }

    /**
     * Handles only this fragment's request code, and super is always called afterwards.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            // An empty result array, as from a cancelled request, falls to the denial toast, as
            // does a first result that is not granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestFileDownload()
            } else {
                Toast.makeText(
                    requireActivity(),
                    "Need access to download the file",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
