/*
 * Shows one car's detail screen: a photo slider or a single image, a promo banner, four tabs, and
 * buttons for credit simulation, brochure delivery, dealer search and test-drive booking. The
 * arguments supply either a parcelled car or a detail id, and either one starts a fetch through
 * the view model. Each observed detail result then rebinds the photos and tabs and sends the
 * tracking events. The photo pager's listener and the dot row share the dots array and dotCount,
 * which buildDots rewrites whenever photos load. Most actions and tab changes also send analytics
 * events, and some of these fire only for car ids in two fixed lists.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Works as a fragment. Build it with newInstance so that its arguments carry the "car" parcelable
 * or the DETAIL_ID_KEY string that onViewCreated reads.
 */
class CarDetailActivity : BaseViewModelFragment<CarViewModel>() {

    /**
     * Meets the base class's view model contract with the Koin-provided CarViewModel declared
     * below.
     */
    override val viewModel get() = carDetailViewModel

    private val carDetailViewModel by viewModel<CarViewModel>()
    /**
     * Router used only by the credit simulation button.
     */
    private val creditSimulation by inject<NavigationRouter>()

    /**
     * Holds one indicator per photo. buildDots sizes it, and the photo pager listener reads it up
     * to dotCount.
     */
    private lateinit var dots: Array<ImageView?>
    /**
     * The four tab fragments are created once in initTabFragments and handed to every
     * CarDetailPagerAdapter that bindCarDetail builds.
     */
    private lateinit var highlight: CarHighlightsFragment
    private lateinit var gallery: GalleryFragment
    private lateinit var specification: CarDetailFragment
    private lateinit var accessoris: AccessoriesFragment
    private lateinit var pagerAdapter: CarDetailPagerAdapter
    /**
     * Car taken from the "car" argument. It stays null when the screen is opened only by detail
     * id. In that case the id-list checks fail, the analytics carry null fields, the brochure
     * request is skipped and the test-drive button shows its alert.
     */
    private var carData: CarModel.Data? = null

    /**
     * Number of photo pages in the current adapter. dotCount copies it when the dots are built, so
     * the listener loops stay within the array.
     */
    private var photoCount = 0
    private var dotCount = 0

    /**
     * Car ids that get extra tagged events on tab changes, dealer search, test-drive booking and
     * detail load. testDriveCarIds only widens the dealer and test-drive checks.
     */
    private val trackableCarIds = listOf(43, 44, 38, 39, 31, 1)
    private val testDriveCarIds = listOf(2, 3, 6, 7)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_car_detail_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("page_product_detail")

        // Read before any fetch so that the title and the first events have the car.
        carData = arguments?.getParcelable("car")

        // The id string must be a decimal integer, because toInt throws otherwise. If both
        // arguments are present, two fetches start and the second call's observer replaces the
        // first.
        val detailId = arguments?.getString(DETAIL_ID_KEY)
        detailId?.let {
            obsereCarDetail(it.toInt())
        }
        carData?.let {
            it.brand_name?.let {
                this.setTitle(it, true)
            }
            this.obsereCarDetail(it.car_id)
        }

        // Deferred to the view's message queue so the first tab, which is shown without a user
        // selection, is still logged after setup finishes.
        view.post {
            logHighlightView()
        }

        // These need the inflated view. initTabFragments must run before any detail result reaches
        // bindCarDetail, which passes these lateinit fragments to the adapter.
        setupPhotoHeight()
        initTabFragments()
        setupPhotoPager(view)
        setupButtons()
        loadingObserve()
        initAnalytics(this.requireContext())
        observeLoginStatus()
    }

    private fun logHighlightView() {
        logMoengageCarEvent("Mitsubishi Cars Detail - Highlight", carData)
        logTdCarEvent("t107021_mymitsubishiapp_carsdetailhighlight", carData)
    }

    private fun initTabFragments() {
        highlight =
            CarHighlightsFragment()
        gallery =
            GalleryFragment()
        specification =
            CarDetailFragment()
        accessoris =
            AccessoriesFragment()
    }

    /**
     * Fetches the detail for id in a coroutine and sends each emitted result to onCarDetailLoaded.
     */
    private fun obsereCarDetail(id: Int) {
        // Each call replaces the previous observer on viewLifecycleOwner, which rebinds the whole
        // screen.
        viewModel.carDetail.removeObservers(viewLifecycleOwner)
        viewModel.carDetail.observe(viewLifecycleOwner) { carDetail ->
            onCarDetailLoaded(carDetail)
        }
        launch {
            viewModel.getDetailCar(id)
        }
    }

    /**
     * Wires the four action buttons. Each handler reads carData at click time.
     */
    private fun setupButtons() {
        requireView().findViewById<RelativeLayout>(R.id.btnCreditSimulation)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    creditSimulation.openCreditSimulation(requireContext())
                }
            })
        requireView().findViewById<Button>(R.id.btnDownloadBrochure)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(view: View?) {
                    // The cached profile contacts decide the delivery channel. Example: phone ""
                    // and email set makes the first test fail, phone.isNullOrEmpty() is true, so
                    // the request uses "email". With both empty, the email branch is taken as
                    // well.
                    val phone = CachePrefs.getCachedData<ProfileModel.Data>()?.phone
                    val email = CachePrefs.getCachedData<ProfileModel.Data>()?.email
                    if (viewModel.isUserLoggedIn()) {
                        // With both contacts the user picks one, otherwise the brochure goes to the remaining channel
                        if ((!phone.isNullOrEmpty() && !email.isNullOrEmpty())) {
                            this@CarDetailActivity.showContactDialog(
                                email,
                                phone,
                                this@CarDetailActivity.context
                            )
                        } else if (phone.isNullOrEmpty()) {
                            carData?.let { car ->
                                viewModel.getCardBrochure(
                                    car.car_id,
                                    "email"
                                )
                            }
                        } else if (email.isNullOrEmpty()) {
                            carData?.let { car ->
                                viewModel.getCardBrochure(
                                    car.car_id,
                                    "whatsapp"
                                )
                            }
                        } else {
                            showLoginDialog()
                        }
                    } else {
                        // Logged-out users get the login prompt before any contact check.
                        showLoginDialog()
                    }
                }


            })
        requireView().findViewById<RelativeLayout>(R.id.btnSearchDealer)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    // Spaces become underscores, so a brand "a b" gives the event suffix "a_b".
                    // With no car, the template writes "null".
                    val carName = carData?.brand_name?.replace(" ", "_")
                    // Tags the event only for ids in either list. The dealer deep link opens in
                    // every case.
                    if (trackableCarIds.contains(carData?.car_id) || testDriveCarIds.contains(carData?.car_id)) {
                        logEvent(
                            "mitsubishi_cars_$carName",
                            bundleOf("find_dealer" to carData?.car_id.toString())
                        )
                    }
                    (this@CarDetailActivity).openUrl("sellara://dealer")
                }
            })
        requireView().findViewById<RelativeLayout>(R.id.btnTeztDrive)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    // Three outcomes. A bookable car with a logged-in user opens the booking link
                    // with the car id. A bookable car with a logged-out user gets the login
                    // prompt. A car that is not bookable, or no car, logs a pop-up event and shows
                    // an alert with one OK button.
                    if (carData?.can_test_drive == true) {
                        if (viewModel.isUserLoggedIn()) {
                            val carName = carData?.brand_name?.replace(" ", "_")
                            if (trackableCarIds.contains(carData?.car_id) || testDriveCarIds.contains(
                                    carData?.car_id
                                )
                            ) {

                                // Sends the same tagged event shape as dealer search, but under
                                // the "book_test_drive" key.
                                logEvent(
                                    "mitsubishi_cars_$carName",
                                    bundleOf("book_test_drive" to carData?.car_id.toString())
                                )
                            }

                            (this@CarDetailActivity).openUrl(
                                "sellara://testdrive?type=add&carId=" + carData?.car_id.toString()
                            )
                        } else {
                            showLoginDialog()
                        }
                    } else {
                        // Records why the pop-up appeared before it is shown.
                        this@CarDetailActivity.setMoengageLogEvent("Pop Up Tracking") {
                            add("current_page".to("CAR_DETAIL"))
                            add("user_access".to("TEST_DRIVE"))
                            add("show_reason".to("CANNOT_TEST_DRIVE_SELECTED_VEHICLE"))
                        }
                        this@CarDetailActivity.requireActivity().alert {
                            this.setMessage("Tidak dapat melakukan Test Drive pada mobile ini")
                            this.setNegativeButton(android.R.string.ok) { dialog ->
                                dialog.dismiss()
                            }
                        }.show()
                    }

                }
            })
    }

    /**
     * Maps the status resource to the loading UI. Success and failure both hide loading and show
     * their payload as a message. Loading calls dismissLoading, and any other state is ignored.
     */
    private fun observeLoginStatus() {
        viewModel.status.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    hideLoading()
                    showError(it.data)
                }
                is Resource.Failure -> {
                    hideLoading()
                    showError(it.message)
                }
                is Resource.ResourceLoading -> dismissLoading()
                else -> {}
            }
        }
    }

    /**
     * Rebuilds the indicator row from photoCount. It clears SliderDots, adds one inactive dot per
     * photo with 8-pixel side margins, then marks the first dot active. bindCarDetail calls it
     * only when photos is non-empty, so dots[0] exists when the adapter count matches the list.
     */
    private fun buildDots() {
        dotCount = photoCount
        dots = arrayOfNulls(dotCount)
        requireView().findViewById<LinearLayout>(R.id.SliderDots).removeAllViews()
        for (i in 0 until dotCount) {
            dots[i] = ImageView(context)
            dots[i]?.setImageDrawable(context?.let {
                ContextCompat.getDrawable(it, R.drawable.non_active_dot)
            })
            val params =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(8, 0, 8, 0)
            // Dots are appended to SliderDots. Existing children are removed before the loop.
            requireView().findViewById<LinearLayout>(R.id.SliderDots).addView(dots[i], params)
        }
        dots[0]?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.active_dot) })
    }

    /**
     * Keeps one active dot. Both callbacks reset every dot to inactive and then activate the one
     * at position. onPageScrolled reports the page at the left edge of the scroll, so the dot
     * follows a drag before the selection settles.
     */
    private fun setupPhotoPager(root: View) {
        root.findViewById<ViewPager>(R.id.viewPagerPhoto)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    for (i in 0 until dotCount) {
                        dots[i]?.setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.non_active_dot))
                    }
                    dots[position]?.setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.active_dot))
                }

                override fun onPageSelected(position: Int) {
                    for (i in 0 until dotCount) {
                        dots[i]?.setImageDrawable(context?.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.non_active_dot
                            )
                        })
                    }
                    dots[position]?.setImageDrawable(context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.active_dot
                        )
                    })
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }

    /**
     * Sizes the photo area to the full screen width at about a 21:10 ratio. The integer division
     * runs first: width 1080 gives 1080 / 21 = 51, times 10 = 510 pixels rather than 514.
     */
    private fun setupPhotoHeight() {
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = width / 21 * 10

        val layoutParams = requireView().findViewById<RelativeLayout>(R.id.photoLayout).layoutParams
        layoutParams?.width = width
        layoutParams?.height = height
    }

    /**
     * Runs for each detail result. It rebinds the whole screen, then sends the load event.
     */
    private fun onCarDetailLoaded(data: CarDetailModel.Data) {
        bindCarDetail(data)
        trackReadyToTrack(data)
    }

    private fun bindCarDetail(data: CarDetailModel.Data) {
        // Title order matches positions 0 to 3, which the tab listener below uses.
        val titles = arrayOf<CharSequence>("Highlight", "Gallery", "Specification", "Accessories")

        if (data.special_promo) {
            requireView().findViewById<RelativeLayout>(R.id.promoLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.promoLayout).visibility = View.GONE
        }

        // With photos, the slider replaces the single image, and offscreenPageLimit keeps every
        // page loaded. Without photos, Glide loads data.photo into the plain image view.
        if (data.photos.isNotEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutImageBasic).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layoutSliderPhoto).visibility = View.VISIBLE

            val photoAdapter = PhotoPagerAdapter(
                this@CarDetailActivity.context,
                data.photos
            )
            requireView().findViewById<ViewPager>(R.id.viewPagerPhoto).adapter = photoAdapter
            requireView().findViewById<ViewPager>(R.id.viewPagerPhoto).offscreenPageLimit = photoAdapter.count
            photoCount = photoAdapter.count
            buildDots()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutImageBasic).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layoutSliderPhoto).visibility = View.GONE

            Glide.with(this).load(data.photo)
                .into(requireView().findViewById<ImageView>(R.id.imagePhoto))
        }

        // A new adapter is built for every result, but it reuses the same four fragment instances
        // from initTabFragments.
        pagerAdapter = CarDetailPagerAdapter(
            this@CarDetailActivity.childFragmentManager,
            titles, titles.size,
            highlight,
            gallery,
            specification,
            accessoris, data
        )
        requireView().findViewById<ViewPager>(R.id.detailViewPager).adapter = pagerAdapter
        // A limit of 4 keeps all three neighbours of any of the four tabs alive, so each tab keeps
        // its state while switching.
        requireView().findViewById<ViewPager>(R.id.detailViewPager).offscreenPageLimit = 4
        // setupWithViewPager takes the tab labels from the adapter's page titles.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.detailViewPager))
        requireView().findViewById<ViewPager>(R.id.detailViewPager).currentItem = 0
        requireView().findViewById<ViewPager>(R.id.detailViewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Checks carData, the argument car, not data. So when the screen is opened only by
                // detail id, no tagged event is sent, and the per-tab events below still run with
                // null car fields. Example: a trackable id at position 2 sends a bundle with
                // "specification" mapped to the id string.
                override fun onPageSelected(position: Int) {


                    if (trackableCarIds.contains(carData?.car_id)) {
                        val bundle = Bundle()
                        val carId = carData?.car_id.toString()
                        val carName = carData?.brand_name?.replace(" ", "_")
                        when (position) {
                            0 -> bundle.putString("highlight", carId)
                            1 -> bundle.putString("gallery", carId)
                            2 -> bundle.putString("specification", carId)
                            3 -> bundle.putString("accessories", carId)
                        }
                        logEvent("mitsubishi_cars_$carName", bundle)
                    }

                    // Sends one event pair per tab. Position 0 sends the same pair as
                    // logHighlightView.
                    when (position) {
                        0 -> {
                            logMoengageCarEvent("Mitsubishi Cars Detail - Highlight", carData)
                            logTdCarEvent("t107021_mymitsubishiapp_carsdetailhighlight", carData)
                        }
                        1 -> {
                            logMoengageCarEvent("Mitsubishi Cars Detail - Gallery Exterior", carData)
                            logTdCarEvent("t107018_mymitsubishiapp_carsdetailgalleryext", carData)
                        }
                        2 -> {
                            logMoengageCarEvent("Mitsubishi Cars Detail - Specification", carData)
                            logTdCarEvent("t107022_mymitsubishiapp_carsdetailspec", carData)
                        }
                        3 -> {
                            logMoengageCarEvent("Mitsubishi Cars Detail - Accessories", carData)
                            logTdCarEvent("t107017_mymitsubishiapp_carsaccessories", carData)
                        }
                    }

                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }


    /**
     * Does nothing without a context. It offers email and phone as two buttons. Each button
     * dismisses the dialog, then requests the brochure for carData on its channel, and the request
     * is skipped when carData is null.
     */
    private fun showContactDialog(email: String, phone: String, context: Context?) {
        context?.let {
            val dialogView = LayoutInflater.from(it).inflate(R.layout.item_dialog_call_email_whatsapp, null)

            val alertDialog = AlertDialog.Builder(context)
                .setView(dialogView)
                .show()

            dialogView.findViewById<Button>(R.id.btn_send_to_email).text = "Email ke $email"
            dialogView.findViewById<Button>(R.id.btn_send_to_whatsapp).text = "Whatsapp ke $phone"
            dialogView.findViewById<Button>(R.id.btn_send_to_email)
                .setOnClickListener(object : ClickThrottleListener() {
                    override fun onThrottledClick(v: View?) {
                        alertDialog.dismiss()
                        carData?.let { car ->
                            viewModel.getCardBrochure(
                                car.car_id,
                                "email"
                            )
                        }
                    }
                })

            dialogView.findViewById<Button>(R.id.btn_send_to_whatsapp)
                .setOnClickListener(object : ClickThrottleListener() {
                    override fun onThrottledClick(v: View?) {
                        alertDialog.dismiss()
                        carData?.let { car ->
                            viewModel.getCardBrochure(
                                car.car_id,
                                "whatsapp"
                            )
                        }
                    }
                })
        }
    }

    /**
     * Uses the loaded detail rather than carData, so it still works when the screen is opened by
     * detail id. Only ids in trackableCarIds are logged, and they are sent with no bundle.
     */
    private fun trackReadyToTrack(data: CarDetailModel.Data) {
        val brandName = data.brand_name.replace(" ", "_")

        if (trackableCarIds.contains(data.car_id)) {
            Logger.log("Ready to track")
            logEvent("mitsubishi_cars_$brandName", null)
        }
    }

    /**
     * Attaches the shared attributes for the tab and highlight events. A null car sends a null id
     * and name.
     */
    private fun logMoengageCarEvent(eventName: String, carData: CarModel.Data?) {
        this.setMoengageLogEvent(eventName) {
            add("current_page".to("Mitsubishi Cars Detail"))
            add("success_status".to(true))
            add("car_id".to(carData?.car_id))
            add("car_name".to(carData?.brand_name))
        }
    }

    /**
     * Like logMoengageCarEvent, but carries the cached user id instead of the car id.
     */
    private fun logTdCarEvent(eventName: String, carData: CarModel.Data?) {
        this.setTdLogEvent(eventName) {
            add("current_page".to("Mitsubishi Cars Detail"))
            add("car_name".to(carData?.brand_name))
            add("user_id".to(CachePrefs.userId))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Logs the pop-up reason, then shows the alert. The negative button, labelled yes, opens the
     * login deep link, and the positive button, labelled cancel, only dismisses.
     */
    private fun showLoginDialog() {
        (this@CarDetailActivity).setMoengageLogEvent("Pop Up Tracking") {
            add("current_page".to("CAR_DETAIL"))
            add("user_access".to("TEST_DRIVE"))
            add("show_reason".to("LOGIN_REQUIRED_TO_ACCESS_FEATURES"))
        }
        requireActivity().alert {
            setIconRes(R.drawable.bg_white_circle_sellara)
            setNegativeButton(android.R.string.yes) {
                this@CarDetailActivity.openUrl("sellara://login")
            }
            setPositiveButton(android.R.string.cancel) { dialog -> dialog.dismiss() }
        }.show()
    }

    /**
     * Holds the argument key and the tag used to create and find this screen.
     */
    companion object {
        val DETAIL_ID_KEY = "detail_id"
        val classTag = CarDetailActivity::class.java.name

        /**
         * Attaches the bundle unchanged as the arguments. A null bundle leaves the screen with no
         * car and no id, so no fetch starts.
         */
        fun newInstance(bundle: Bundle?): CarDetailActivity {
            val productDetailFragment = CarDetailActivity()
            productDetailFragment.arguments = bundle
            return productDetailFragment
        }
    }


}
