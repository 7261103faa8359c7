/*
 * Drives the app's home screen. onCreate registers LiveData observers, onViewCreated wires click
 * handlers and horizontal lists, and the observers then fill banners, feed carousels, menus,
 * loyalty, CCS and community sections as the view models emit. Data flows from HomeScreenViewModel
 * and the activity-shared BetterModeViewModel into the views. Clicks flow back as deep links,
 * activity starts or view model calls. Navigation events that need login, a vehicle or a complete
 * profile are tracked and turned into one of three alert dialogs, whose handles are kept so
 * onDestroy can dismiss them. onResume reloads home, community, warranty, CCS and mini loyalty
 * data every time the screen returns.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3
import id.co.sellara.mitsubishimotors.features.feednews.FeedsContainerActivity
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemDetailFeedsModel
import id.co.sellara.mitsubishimotors.features.home.CommunityFeatureActivity
import id.co.sellara.mitsubishimotors.features.home.model.BetterModeHomeModel
import id.co.sellara.mitsubishimotors.features.home.model.CcsModel
import id.co.sellara.mitsubishimotors.features.home.model.FeedsItemModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuObject
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Home screen that lays out banners, shortcut menus, feed carousels and community content from
 * HomeScreenViewModel and the shared BetterModeViewModel, and routes login, vehicle and profile
 * requirements to confirmation dialogs.
 */
class HomeFragment : BaseViewModelFragment<HomeScreenViewModel>() {
    companion object {
        /**
         * The class's fully qualified name; the tag property below returns the same value through
         * its getter.
         */
        val TAG: String = HomeFragment::class.java.name
        val tag: String get() = TAG
    }

    /**
     * Injected through Koin; this fragment uses it to open the owner manual, coupon and credit
     * simulation features.
     */
    private val featureHelper: NavigationRouter by inject()
    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of that activity
     * share the same home state and events.
     */
    public override val viewModel by sharedViewModel<HomeScreenViewModel>()
    /**
     * Activity-scoped like the home view model; it supplies the community list, community
     * navigation events, token and detail links, and a loading state.
     */
    private val communityModel: BetterModeViewModel by sharedViewModel()
    /**
     * Holds the single leading community card; setupBetterMode clears and refills it, so it has
     * exactly one entry whenever an emission is appended after it.
     */
    private val betterModeList = arrayListOf<BetterModeHomeModel>()
    /**
     * Each field keeps the last dialog of its kind; a new show replaces the reference, and
     * onDestroy dismisses whatever is still held.
     */
    private var confirmDialog: DialogInterface? = null
    private var profileDialog: DialogInterface? = null
    private var addCarDialog: DialogInterface? = null
    /**
     * Assigned in setupViews before bindTorhViews and setupBetterMode run, because their observers
     * and listeners use these adapters; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapterTorh: TorhAdapter
    private lateinit var adapterMimate: BetterModeAdapter

    /** The shared community (BetterMode) view model, for the menu's community item. */
    @JvmName("sharedCommunityModel")
    fun getCommunityModel(): BetterModeViewModel = communityModel

    /**
     * Options menu callback that opens the settings deep link and returns true so the menu treats
     * the click as consumed.
     */
    private fun openSettings(menuItem: MenuItem): Boolean {
        openUrl("sellara://setting")
        return true
    }

    /**
     * Renders one thematic emission into the header: banner image, greeting, optional button and
     * text colours, and the event strip. Empty or null colour strings leave the layout's own
     * styling untouched. A non-empty text_colour goes through Color.parseColor, which throws
     * IllegalArgumentException on a value it cannot parse. The method runs again for every
     * emission, so images and listeners are replaced each time.
     */
    private fun applyTorhData(
        torh: View,
        imageBanner: ImageView,
        textViewGreetings: TextView,
        constraintTorh: ConstraintLayout,
        imageViewTorh: ImageView,
        buttonInfoDetail: Button,
        textViewQRCode: TextView,
        textViewUser: TextView,
        data: ThematicModel.Data
    ) {
        Glide.with(torh.context).load(data.banner_img_app).into(imageBanner)
        textViewGreetings.text = data.greetings
        // The QR shortcut and the info button get the same solid rounded background built from
        // button_colour.
        if (data.button_colour?.isNotEmpty() == true) {
            textViewQRCode.setBackgroundDrawable(
                torh.createRoundedDrawableFromColor(
                    color = data.button_colour,
                    solidColor = true
                )
            )
            buttonInfoDetail.setBackgroundDrawable(
                torh.createRoundedDrawableFromColor(
                    color = data.button_colour,
                    solidColor = true
                )
            )
        }
        if (data.text_colour?.isNotEmpty() == true) {
            textViewGreetings.setTextColor(Color.parseColor(data.text_colour))
            textViewUser.setTextColor(Color.parseColor(data.text_colour))
        }
        // Null and empty event lists both count as zero and hide the event block; one or more
        // events show it and hand the list to the horizontal adapter.
        if ((data.events?.size ?: 0) <= 0) {
            constraintTorh.gone()
        } else {
            constraintTorh.visibility = View.VISIBLE
            adapterTorh.setItems(data.events)
            // The mipmap stays as the view background behind whatever image Glide loads into it.
            imageViewTorh.setBackgroundResource(R.mipmap.event_background)
            Glide.with(torh.context).load(data.bg_img_event).into(imageViewTorh)
        }
        // The listener is rebuilt with the latest data, so the info button acts on the newest
        // thematic emission.
        buttonInfoDetail.setOnClickListener(BannerClickListener(data, this))
    }

    /**
     * Looks up the header views once, then re-renders them on every thematicData emission. Because
     * the observer uses viewLifecycleOwner, it is removed when the view is destroyed, and a
     * recreated view gets one fresh observer rather than a duplicate.
     */
    private fun bindTorhViews(view: View, metrics: DisplayMetrics) {
        val constraintTorh = view.findViewById<ConstraintLayout>(R.id.constraintTorh)
        val imageViewTorh = view.findViewById<ImageView>(R.id.imageViewTorh)
        val imageBanner = view.findViewById<ImageView>(R.id.imageBanner)
        val textViewGreetings = view.findViewById<TextView>(R.id.textViewGreetings)
        val textViewQRCode = view.findViewById<TextView>(R.id.textViewQRCode)
        val textViewUser = view.findViewById<TextView>(R.id.textViewUser)
        val buttonInfoDetail = view.findViewById<Button>(R.id.buttonInfoDetail)

        // These request options are built but never applied
        val widthPixels = metrics.widthPixels
        RequestOptions().override(widthPixels, widthPixels / 21 * 9).centerCrop()
            .placeholder(R.drawable.img_placeholder).error(R.drawable.img_error)
        RequestOptions().centerCrop().placeholder(R.drawable.img_placeholder).error(R.drawable.img_error)

        viewModel.thematicData.observe(viewLifecycleOwner) { data ->
            applyTorhData(
                view,
                imageBanner,
                textViewGreetings,
                constraintTorh,
                imageViewTorh,
                buttonInfoDetail,
                textViewQRCode,
                textViewUser,
                data
            )
        }
    }

    /**
     * Vehicle-required prompt. The yes label sits on the negative button, which carries the
     * add-vehicle handler, and no sits on the positive button, which carries the dismiss handler,
     * so the handler objects rather than the button slots decide the outcome.
     */
    private fun showAddCarDialog() {
        trackEvent("Pop Up Tracking")
        addCarDialog = requireActivity().buildAlertDialog {
            setMessage("You should add new car to your vehicle list. Do it now?")
            setNegativeButton(
                android.R.string.yes,
                AddVehicleDialogConfirm(this@HomeFragment)
            )
            setPositiveButton(
                android.R.string.no,
                DismissAddVehicleDialog
            )
        }.show()
    }

    /**
     * Incomplete-profile prompt laid out like the add-car prompt; the activity check skips it
     * while detached, since requireActivity would throw.
     */
    private fun showProfileDialog() {
        if (activity != null) {
            profileDialog = requireActivity().buildAlertDialog {
                setMessage("Profile Anda belum lengkap, lengkapi sekarang?")
                setNegativeButton(
                    android.R.string.yes,
                    EditProfileDialogConfirm(this@HomeFragment)
                )
                setPositiveButton(
                    android.R.string.no,
                    DismissEditProfileDialog
                )
            }.show()
        }
    }

    /**
     * Login prompt with a warning icon and no message text; yes runs the login handler, cancel
     * dismisses. Shown from the QR shortcut and from every not-logged-in navigation event.
     */
    private fun showConfirmDialog() {
        if (activity != null) {
            confirmDialog = requireActivity().buildAlertDialog {
                setIconRes(R.drawable.ic_warning)
                setNegativeButton(android.R.string.yes, LoginDialogConfirm(this@HomeFragment))
                setPositiveButton(
                    android.R.string.cancel,
                    DismissLoginDialog
                )
            }.show()
        }
    }

    /**
     * Sizes the banner pager so neighbouring pages peek in: 10% side padding with clipToPadding
     * off, a 20 dp gap between pages, and a 21:9 height from the remaining width. For a 1080 px
     * wide screen the padding is 108, the inner width is 864, and the height is 864 * 9 / 21 = 370
     * px after integer division.
     */
    private fun setupBannerPager(metrics: DisplayMetrics) {
        val paddingFactor = metrics.widthPixels * 10 / 100

        // The child fragment manager ties the banner fragments to this fragment rather than to the
        // activity.
        val bannerFragmentManager = childFragmentManager

        val viewPagerBanner = requireView().findViewById<ViewPager>(R.id.view_pager_banner_home)
        viewPagerBanner.pageMargin = viewPagerBanner.context.intDpToPixels(20)
        viewPagerBanner.clipToPadding = false
        // Keeps three pages on each side of the current one alive, so short swipes do not recreate
        // banner fragments.
        viewPagerBanner.offscreenPageLimit = 3
        viewPagerBanner.layoutParams.height =
            (metrics.widthPixels - paddingFactor * 2) * 9 / 21
        // The vertical padding of 8 is in raw pixels, unlike the dp-converted page margin above.
        viewPagerBanner.setPadding(paddingFactor, 8, paddingFactor, 8)

        viewModel.bannerListData.observe(viewLifecycleOwner) {list ->
            bindBanners(bannerFragmentManager, list)
        }

    }

    /**
     * Builds one BannerFragment per banner and installs the pager adapter only when none exists
     * yet, so after the first install later emissions leave the pager as it is. When the fragment
     * is not visible, the emission is dropped entirely. An empty list produces an adapter with
     * zero pages.
     */
    private fun bindBanners(fragmentManager: FragmentManager, list: List<BannerModel.Data>) {
        if (!isVisible) {
            return
        }

        val bannerFragments = list.map(BannerFragment::newInstance)
        val pager = requireView().findViewById<ViewPager>(R.id.view_pager_banner_home)
        val n = bannerFragments.size
        if (pager.adapter == null) {
            pager.adapter = TabPagerAdapter(n, fragmentManager).also {
                it.setPageFactory(BannerPairMapper(bannerFragments))
            }
        }
    }

    /**
     * Wires the feed section links. Each throttled click opens FeedsContainerActivity with the
     * feedslist flag. The see-all link sends no position; the other links send positions 1, 4, 3
     * and 0 respectively.
     */
    private fun setupFeedsShortcuts() {
        val textViewFeedsAll = requireView().findViewById<TextView>(R.id.textViewFeedsAll)
        textViewFeedsAll.textSize = 10F
        textViewFeedsAll.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedsContainerActivity::class.java
                    ).putExtra("feedslist", true)
                )
            }
        })

        val textViewFeedsPosition1 = requireView().findViewById<TextView>(R.id.textViewFeedsPosition1)
        textViewFeedsPosition1.textSize = 10F
        textViewFeedsPosition1.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedsContainerActivity::class.java
                    ).putExtras(bundleOf("position" to 1)).putExtra("feedslist", true)
                )
            }
        })

        val textViewFeedsPosition4 = requireView().findViewById<TextView>(R.id.textViewFeedsPosition4)
        textViewFeedsPosition4.textSize = 10F
        textViewFeedsPosition4.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedsContainerActivity::class.java
                    ).putExtras(bundleOf("position" to 4)).putExtra("feedslist", true)
                )
            }
        })

        val textViewFeedsPosition3 = requireView().findViewById<TextView>(R.id.textViewFeedsPosition3)
        textViewFeedsPosition3.textSize = 10F
        textViewFeedsPosition3.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedsContainerActivity::class.java
                    ).putExtras(bundleOf("position" to 3)).putExtra("feedslist", true)
                )
            }
        })

        val textViewFeedsPosition0 = requireView().findViewById<TextView>(R.id.textViewFeedsPosition0)
        textViewFeedsPosition0.textSize = 10F
        textViewFeedsPosition0.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedsContainerActivity::class.java
                    ).putExtras(bundleOf("position" to 0)).putExtra("feedslist", true)
                )
            }
        })
    }

    /**
     * Builds the adapters and wires every static click, list and carousel, then calls the header,
     * banner, menu, shortcut and community setup. Item sizes come from screen width in integer
     * pixels. On a 1080 px screen, dSizeMobile = (1080 - 248) / 2 = 416, dSizeBanner = (1080 -
     * 162) / 2 = 459 and dSizeFlow = 832 / 3 = 277.
     */
    private fun setupViews(view: View) {
        val displayMetrics = resources.displayMetrics

        val widthPixels = displayMetrics.widthPixels
        val dSizeMobile = (widthPixels - widthPixels * 23 / 100) / 2
        val dSizeBanner = (widthPixels - widthPixels * 15 / 100) / 2
        val dSizeFlow = (widthPixels - widthPixels * 23 / 100) / 3

        // Must be assigned before bindTorhViews registers its observer, because applyTorhData
        // calls setItems on this adapter.
        adapterTorh = TorhAdapter(view.context, dSizeMobile)
        FeedsAdapter(view.context, dSizeFlow, emptyList())
        adapterMimate = BetterModeAdapter(view.context, dSizeBanner)

        val textViewQRCode = requireView().findViewById<TextView>(R.id.textViewQRCode)
        textViewQRCode.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // Opening the QR deep link requires a signed-in user; otherwise the login prompt
                // appears instead.
                if (viewModel.isUserLoggedIn()) {
                    openUrl("sellara://qrcode")
                } else {
                    showConfirmDialog()
                }
            }
        })

        val textViewRealtime = requireView().findViewById<TextView>(R.id.text_view_rtb)
        textViewRealtime.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                launch { RealtimeBookingCoroutine(this@HomeFragment) }
            }
        })

        val textViewCommunityListener = requireView().findViewById<TextView>(R.id.text_view_community)

        textViewCommunityListener.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // This entry goes through HomeScreenViewModel, whereas the see-all community link
                // below goes through the shared community view model.
                viewModel.openCommunity()
            }
        })

        val textViewAllCommunity = requireView().findViewById<TextView>(R.id.text_view_all_community2)

        textViewAllCommunity.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                communityModel.apply {
                    openCommunity()
                }
            }
        })

        val recyclerViewTorh = requireView().findViewById<RecyclerView>(R.id.recyclerViewTorh)
        // Horizontal event strip that applyTorhData fills, with a 4 dp gap between items.
        recyclerViewTorh.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerViewTorh.adapter = adapterTorh
        recyclerViewTorh.addItemDecoration(SpaceBetweenItemsDecoration(recyclerViewTorh.context.intDpToPixels(2 * 2)))
        // Deep-link items open in the app and are recorded, and a null url does nothing. Any other
        // url_type opens the url in WebViewActivity with the item title as the toolbar title.
        recyclerViewTorh.onItemClick { _, position, _ ->
            val item = adapterTorh.getItem(position)
            if (item.url_type == "deep_link") {
                item.url?.let { url ->
                    openUrl(url)
                    recordDeepLink(url)
                }
            } else {
                startActivity(
                    Intent(
                        requireActivity(),
                        WebViewActivity::class.java
                    ).putExtras(bundleOf(WebFragment.toolbarTitleKey to item.title, WebFragment.linkKey to item.url))
                )
            }
        }

        // news
        var recyclerViewNews = requireView().findViewById<RecyclerView>(R.id.recyclerViewNews)
        // Detail models are kept in the same order as the adapter's items, so a tapped position
        // maps to the full item sent to the detail screen. The list stays empty until newsListData
        // first emits.
        var feedsNews: List<ItemDetailFeedsModel> = emptyList()
        recyclerViewNews.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // Each emission installs a new adapter and rebuilds the detail list from the same source
        // list, so both keep matching indices.
        launch { viewModel.newsListData.observe(viewLifecycleOwner) {
            recyclerViewNews.adapter = FeedsAdapter(view.context, dSizeFlow, it.map {
                FeedsItemModel(it.news_id, it.photo, it.title)
            })

            feedsNews = it.map {
                // News is the only carousel that passes the pdf field; its category label is News.
                ItemDetailFeedsModel(it.news_id, it.photo, it.photos, it.title, it.start_date, it.description, "News", pdf = it.pdf)
            }
        } }
        // 7 dp gap, the same spacing used by all the feed carousels below.
        recyclerViewNews.addItemDecoration(SpaceBetweenItemsDecoration(recyclerViewNews.context.intDpToPixels(3 * 2 + 1)))
        // News clicks take the id from the stored detail model. The other carousels read the id
        // from the adapter item instead and send null when that id is null.
        recyclerViewNews.onItemClick { v, p, e ->
            startActivity(Intent(
                requireActivity(),
                FeedsContainerActivity::class.java
            ).putExtras(bundleOf("data" to feedsNews[p], "id" to feedsNews[p].id.toString())).putExtra("feedsdetail", true))
        }
        // news

        // events
        var recyclerViewEvents = requireView().findViewById<RecyclerView>(R.id.recyclerViewEvents)
        var feedsEvents: List<ItemDetailFeedsModel> = emptyList()
        recyclerViewEvents.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        launch { viewModel.eventListData.observe(viewLifecycleOwner) {
            recyclerViewEvents.adapter = FeedsAdapter(view.context, dSizeFlow, it.map {
                FeedsItemModel(it.event_id, it.photo, it.title)
            })

            feedsEvents = it.map {
                ItemDetailFeedsModel(it.event_id, it.photo, it.photos, it.title, it.start_date, it.description, "Events")
            }
        } }
        recyclerViewEvents.addItemDecoration(SpaceBetweenItemsDecoration(recyclerViewEvents.context.intDpToPixels(3 * 2 + 1)))
        recyclerViewEvents.onItemClick { v, p, e ->
            startActivity(Intent(
                requireActivity(),
                FeedsContainerActivity::class.java
            ).putExtras(bundleOf("data" to feedsEvents[p], "id" to (recyclerViewEvents.adapter as FeedsAdapter).getItem(p).id?.toString())).putExtra("feedsdetail", true))
        }
        // events

        // tips&tricks
        var recyclerViewTips = requireView().findViewById<RecyclerView>(R.id.recyclerViewTips)
        var feedsTips: List<ItemDetailFeedsModel> = emptyList()
        recyclerViewTips.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        launch { viewModel.tipsListData.observe(viewLifecycleOwner) {
            recyclerViewTips.adapter = FeedsAdapter(view.context, dSizeFlow, it.map {
                // Tips have no single photo field, so the first entry of photos becomes the
                // thumbnail; it is null when photos is null or empty.
                FeedsItemModel(it.tips_id, it.photos?.firstOrNull(), it.title)
            })

            feedsTips = it.map {
                ItemDetailFeedsModel(it.tips_id, it.photos?.firstOrNull(), it.photos, it.title, it.start_date, it.description, "Tips and Tricks")
            }
        } }
        recyclerViewTips.addItemDecoration(SpaceBetweenItemsDecoration(recyclerViewTips.context.intDpToPixels(3 * 2 + 1)))
        recyclerViewTips.onItemClick { v, p, e ->
            startActivity(Intent(
                requireActivity(),
                FeedsContainerActivity::class.java
            ).putExtras(bundleOf("data" to feedsTips[p], "id" to (recyclerViewTips.adapter as FeedsAdapter).getItem(p).id?.toString())).putExtra("feedsdetail", true))
        }
        // tips&tricks

        // lifestyle
        var recyclerViewLifestyle = requireView().findViewById<RecyclerView>(R.id.recyclerViewLifestyle)
        var feedsLifestyle: List<ItemDetailFeedsModel> = emptyList()
        recyclerViewLifestyle.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        launch { viewModel.lifestyleListData.observe(viewLifecycleOwner) {
            feedsLifestyle = it.map {
                // Lifestyle items carry one image and no photo list, hence the null photos
                // argument.
                ItemDetailFeedsModel(it.id, it.image, null, it.title, it.start_date, it.description, "Lifestyle")
            }
            recyclerViewLifestyle.adapter = FeedsAdapter(view.context, dSizeFlow, it.map {
                FeedsItemModel(it.id, it.image, it.title)
            })
        } }
        recyclerViewLifestyle.addItemDecoration(SpaceBetweenItemsDecoration(recyclerViewLifestyle.context.intDpToPixels(3 * 2 + 1)))
        recyclerViewLifestyle.onItemClick { v, p, e ->
            startActivity(Intent(
                requireActivity(),
                FeedsContainerActivity::class.java
            ).putExtras(bundleOf("data" to feedsLifestyle[p], "id" to (recyclerViewLifestyle.adapter as FeedsAdapter).getItem(p).id?.toString())).putExtra("feedsdetail", true))
        }
        // lifestyle

        // infographic
        var recyclerViewInfographic = requireView().findViewById<RecyclerView>(R.id.recyclerViewInfographic)
        var feedsInfographic: List<ItemDetailFeedsModel> = emptyList()
        recyclerViewInfographic.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        launch { viewModel.infographicListData.observe(viewLifecycleOwner) {
            feedsInfographic = it.map {
                // Infographics pass only id, image, title, category and a like flag, which is true
                // exactly when likeStatus equals 1.
                ItemDetailFeedsModel(it.id, it.image, null, it.title, category = "Infographic", like = (it.likeStatus == 1))
            }
            recyclerViewInfographic.adapter = FeedsAdapter(view.context, dSizeFlow, it.map {
                FeedsItemModel(it.id, it.image, it.title)
            })
        } }
        recyclerViewInfographic.addItemDecoration(SpaceBetweenItemsDecoration(recyclerViewInfographic.context.intDpToPixels(3 * 2 + 1)))
        recyclerViewInfographic.onItemClick { v, p, e ->
            startActivity(Intent(
                requireActivity(),
                FeedsContainerActivity::class.java
            ).putExtras(bundleOf("data" to feedsInfographic[p], "id" to (recyclerViewInfographic.adapter as FeedsAdapter).getItem(p).id?.toString())).putExtra("feedsdetail", true))
        }
        // infographic

        bindTorhViews(view, displayMetrics)
        // These helpers read the views and adapters prepared above, so they must run after them;
        // requireView works here because onViewCreated runs after onCreateView has returned the
        // view.
        setupBannerPager(displayMetrics)
        setupMenuClicks()
        setupFeedsShortcuts()
        setupBetterMode()
    }

    /**
     * Drives the base fragment's loading indicator from progressData for the fragment's whole
     * lifecycle, not just the view's.
     */
    private fun observeUserState() {
        // Loading Home
        viewModel.progressData.observe(this) {
            this.handleUserState(it)
        }
    }

    private fun handleUserState(isLoading: Boolean) {
        if (isLoading) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * Wires the shortcut grid. Plain destinations open deep links directly. Test drive, my
     * vehicle, service booking and SpkTracker launch coroutine helpers that receive this fragment.
     * Owner manual needs a complete profile before featureHelper opens it, and otherwise shows the
     * profile prompt. Coupon and credit simulation go straight to featureHelper.
     */
    private fun setupMenuClicks() {
        val linearLayoutBookTestDrive = requireView().findViewById<LinearLayout>(R.id.linearLayoutBookTestDrive)
        linearLayoutBookTestDrive.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                launch { TestDriveNavigationCoroutine(this@HomeFragment) }
            }
        })

        val linearLayoutMitsubishiCars = requireView().findViewById<LinearLayout>(R.id.linearLayoutMitsubishiCars)
        linearLayoutMitsubishiCars.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                openUrl("sellara://mitsubishicars")
            }
        })

        val linearLayoutSpecialPromo =
            requireView().findViewById<LinearLayout>(R.id.linearLayoutSpecialPromo)
        linearLayoutSpecialPromo.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                openUrl("sellara://promo")
            }
        })

        val linearLayoutFindDealer =
            requireView().findViewById<LinearLayout>(R.id.linearLayoutFindDealer)
        linearLayoutFindDealer.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                openUrl("sellara://dealer")
            }
        })

        val linearLayoutMyVehicle =
            requireView().findViewById<LinearLayout>(R.id.linearLayoutMyVehicle)
        linearLayoutMyVehicle.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                launch { VehicleNavigationCoroutine(this@HomeFragment) }
            }
        })

        val linearLayoutServiceBooking =
            requireView().findViewById<LinearLayout>(R.id.linearLayoutServiceBooking)
        linearLayoutServiceBooking.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                launch { ServiceBookingCoroutine(this@HomeFragment) }
            }
        })

        val linearLayout24Jam = requireView().findViewById<LinearLayout>(R.id.linearLayout24Jam)
        linearLayout24Jam.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                openUrl("sellara://bengkelsiaga")
            }
        })

        val linearLayoutSparePart =
            requireView().findViewById<LinearLayout>(R.id.linearLayoutSparePart)
        linearLayoutSparePart.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                openUrl("sellara://spareparts")
            }
        })

        val linearLayoutSpkTracker =
            requireView().findViewById<LinearLayout>(R.id.linearLayoutSpkTracker)
        linearLayoutSpkTracker.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                launch { SpkTrackerCoroutine(this@HomeFragment) }
            }
        })

        val linearLayoutOwnerManual =
            requireView().findViewById<LinearLayout>(R.id.linearLayoutOwnerManual)
        linearLayoutOwnerManual.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                if (viewModel.isProfileComplete()) {
                    featureHelper.openUserManualSection(requireContext())
                } else {
                    showProfileDialog()
                }
            }
        })

        val linearLayoutCoupon = requireView().findViewById<LinearLayout>(R.id.linearLayoutCoupon)
        linearLayoutCoupon.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                featureHelper.openCoupon(requireContext())
            }
        })

        val linearLayoutCreditSimulation = requireView().findViewById<LinearLayout>(R.id.linearLayoutCreditSimulation)
        linearLayoutCreditSimulation.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                featureHelper.openCreditSimulation(requireContext())
            }
        })
    }

    /**
     * Sets up the horizontal community list. On each emission the adapter is first given the
     * one-entry betterModeList, whose only non-null field is the path string in its last argument,
     * and the emitted items are then appended, so the leading card comes first. Tapping an item
     * with a non-null uri asks the community view model to open that detail.
     */
    private fun setupBetterMode() {
        betterModeList.clear()
        betterModeList.add(BetterModeHomeModel(null, null, null, null, "/new"))
        val recyclerViewBetterMode =
            requireView().findViewById<RecyclerView>(R.id.recyclerViewBetterMode)
        recyclerViewBetterMode.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerViewBetterMode.adapter = adapterMimate
        adapterMimate.setOnItemClickListener { item ->
            item.uri?.let { communityModel.openCommunityDetail(it) }
        }
        communityModel.betterModeHomeLive.observe(this) { it ->
            Logger.debug("cek data come view model = $it")
            // The first emission, even an empty list, makes the community section visible.
            requireView().findViewById<ConstraintLayout>(R.id.constraintBetterMode).visibility =
                View.VISIBLE
            adapterMimate.setItems(betterModeList)
            adapterMimate.appendItems(it)
        }
    }

    /**
     * Registers every observer that reacts to home and community state. The owner is the fragment
     * rather than viewLifecycleOwner, so each observer is added once per fragment instance.
     * LiveData delivers only while the fragment is at least started, which comes after its view
     * exists, so requireView in these callbacks finds the view.
     */
    private fun observeHomeData() {
        var loyaltyType = ""

        // Direct variant: loads the asset, shows the loyalty image and makes it clickable with
        // this item.
        viewModel.miniLoyaltyDirectData.observe(this) {
            val linearLayoutLoyaltyBgColor =
                requireView().findViewById<ImageView>(R.id.imvLoyalty)
            linearLayoutLoyaltyBgColor.loadImage(it.asset)
            requireView().findViewById<ImageView>(R.id.imvLoyalty).visibility = View.VISIBLE
            loyaltyType = it.type.orEmpty()
            Logger.debug("cek url = " + it.urlMiniLoyalty)
            requireView().findViewById<ImageView>(R.id.imvLoyalty).setOnClickListener(LoyaltyClickListener(this, it))
        }

        // This variant shows the image but attaches no click handler. Instead it asks the view
        // model to check the loyalty status for its url, passing an empty string when the url is
        // null.
        viewModel.miniLoyaltyData.observe(this) {
            val linearLayoutLoyaltyBgColor =
                requireView().findViewById<ImageView>(R.id.imvLoyalty)
            linearLayoutLoyaltyBgColor.loadImage(it.asset)
            requireView().findViewById<ImageView>(R.id.imvLoyalty).visibility = View.VISIBLE
            loyaltyType = it.type.orEmpty()
            Logger.debug("cek url = " + it.urlMiniLoyalty)
            viewModel.checkMiniLoyaltyStatus(it.urlMiniLoyalty.orEmpty())
        }

        // Login-gated link events. A permitted link opens as a deep link and is recorded. Each
        // blocking reason is tracked with an access-type event and then shows the matching dialog.
        viewModel.loginEventData.observe(this) {
            when (it) {
                is HomeScreenViewModel.NavigationEvent.ContinueOpenLink -> {
                    openUrl(it.link)
                    recordDeepLink(it.link)
                }
                is HomeScreenViewModel.NavigationEvent.UserNeedCreateVehicle -> {
                    trackEvent("Pop Up Tracking", NeedVehicleAccessEvent(it))
                    showAddCarDialog()
                }
                is HomeScreenViewModel.NavigationEvent.UserNotLoggedIn -> {
                    trackEvent("Pop Up Tracking", LoginRequiredAccessEvent(it))
                    showConfirmDialog()
                }
                is HomeScreenViewModel.NavigationEvent.UserNeedUpdateProfile -> {
                    trackEvent("Pop Up Tracking", CompleteProfileAccessEvent(it))
                    showProfileDialog()
                }
            }
        }

        // Uses the same event types for profile-gated actions, with two differences: a permitted
        // link opens in WebViewActivityV3 with an empty title, and blocking reasons are tracked
        // with screen-type events.
        viewModel.profileEventData.observe(this) {
            when (it) {
                is HomeScreenViewModel.NavigationEvent.ContinueOpenLink -> {
                    trackEvent("Rv Pre Order", HomePageTypeEvent)
                    startActivity(
                        Intent(
                            requireActivity(),
                            WebViewActivityV3::class.java
                        ).putExtras(
                            bundleOf(
                                WebFragment.toolbarTitleKey to "",
                                WebFragment.linkKey to it.link
                            )
                        )
                    )
                }
                is HomeScreenViewModel.NavigationEvent.UserNeedCreateVehicle -> {
                    trackEvent("Pop Up Tracking", NeedVehicleScreenEvent(it))
                    showAddCarDialog()
                }
                is HomeScreenViewModel.NavigationEvent.UserNotLoggedIn -> {
                    trackEvent("Pop Up Tracking", LoginRequiredScreenEvent(it))
                    showConfirmDialog()
                }
                is HomeScreenViewModel.NavigationEvent.UserNeedUpdateProfile -> {
                    trackEvent("Pop Up Tracking", CompleteProfileScreenEvent(it))
                    showProfileDialog()
                }
            }
        }

        // Community events mirror the home login events, but each case uses its own logger class
        // for tracking.
        communityModel.navigationEventsLive.observe(this) {
            when (it) {
                is BetterModeViewModel.BetterModeEvent.ContinueOpenLink -> {
                    openUrl(it.link)
                    recordDeepLink(it.link)
                }
                is BetterModeViewModel.BetterModeEvent.UserNeedCreateVehicle -> {
                    trackEvent("Pop Up Tracking", NeedVehicleEventLogger(it))
                    showAddCarDialog()
                }
                is BetterModeViewModel.BetterModeEvent.UserNotLoggedIn -> {
                    trackEvent("Pop Up Tracking", LoginRequiredEventLogger(it))
                    showConfirmDialog()
                }
                is BetterModeViewModel.BetterModeEvent.UserNeedUpdateProfile -> {
                    trackEvent("Pop Up Tracking", CompleteProfileEventLogger(it))
                    showProfileDialog()
                }
            }
        }

        // linkData, communityTokenLive and communityDetailLive all open CommunityFeatureActivity;
        // only the detail case adds a second url extra.
        viewModel.linkData.observe(this) {
            requireActivity().startActivity(
                Intent(requireActivity(), CommunityFeatureActivity::class.java)
                    .putExtras(bundleOf("url_community" to it))
            )
        }

        communityModel.communityTokenLive.observe(this) {
            requireActivity().startActivity(
                Intent(requireActivity(), CommunityFeatureActivity::class.java)
                    .putExtras(bundleOf("url_community" to it))
            )
        }

        communityModel.communityDetailLive.observe(this) {
            requireActivity().startActivity(
                Intent(requireActivity(), CommunityFeatureActivity::class.java)
                    .putExtras(bundleOf("url_community" to it.uriHome, "url_community_detail" to it.uriDetail))
            )
        }

        // Home and community loading states write to the same progress bar, so whichever emitted
        // last decides its visibility.
        viewModel.loadingStateData.observe(this) {
            requireView().findViewById<ProgressBar>(R.id.pb_loading_home).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        communityModel.getLoadingStateLive().observe(this) {
            requireView().findViewById<ProgressBar>(R.id.pb_loading_home).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        // On success the CCS card is shown only when is_ccs is exactly true, so null data or a
        // null flag hide it. Failure and other states leave the card unchanged.
        viewModel.ccsData.observe(this) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    val data: CcsModel? = it.data
                    requireView().findViewById<ConstraintLayout>(R.id.constraintCcs).visibility =
                        if (data?.is_ccs == true) View.VISIBLE else View.GONE
                    requireView().findViewById<TextView>(R.id.textViewCcsTitle).text = data?.title
                    val imvScCardV2 = requireView().findViewById<ImageView>(R.id.imvScCardV2)
                    imvScCardV2.loadImage(data?.image)
                    requireView().findViewById<TextView>(R.id.textViewCcsDescription).text =
                        data?.description
                    requireView().findViewById<ImageView>(R.id.imvScCardV2).setOnClickListener(ConnectIdClickListener(this))
                }
                is Resource.Failure -> {
                }
                else -> {}
            }
        }

        // Each menu emission builds fresh adapters for both grids, four columns each.
        viewModel.menuData.observe(this) {
            val adapterDefault = MenuListAdapter()
            requireView().findViewById<RecyclerView>(R.id.rv_menu_default).apply {
                layoutManager = GridLayoutManager(requireContext(), 4)
                adapter = adapterDefault
            }.apply {
                Logger.info("DEFAULT SIZE = " + it.default.size)
                adapterDefault.submitList(it.default)
                onItemClick(MenuItemClickHandler(adapterDefault, this@HomeFragment))
            }

            val adapterNewMenu = MenuListAdapter()
            requireView().findViewById<RecyclerView>(R.id.rv_new_menu).apply {
                layoutManager = GridLayoutManager(requireContext(), 4)
                adapter = adapterNewMenu
            }.apply {
                // The new menu shows at most three items, each flagged isNewMenu on the emitted
                // objects themselves, plus a MORE tile. With five new items the grid holds 3 + 1 =
                // 4 cells; with none it holds only MORE.
                val firstNewMenu = it.new.take(3)
                val newMenu = ArrayList<MenuObject>()
                // The MORE tile is built here rather than taken from the emitted data, and
                // MenuItemClickListener receives the whole emitted menu as well as this adapter.
                val viewMore = MenuObject(100, 100, 100, "", "MORE", "", "", "", "", 100, true)

                firstNewMenu.forEach { item ->
                    item.isNewMenu = true
                }

                newMenu.addAll(firstNewMenu)
                newMenu.add(viewMore)
                adapterNewMenu.submitList(newMenu)
                onItemClick(MenuItemClickListener(adapterNewMenu, it, this@HomeFragment))
            }
        }
    }

    /**
     * When loadingEventData emits true, the vehicle tutorial is posted to the My Vehicle
     * shortcut's message queue, so it runs after the UI work already queued and can anchor to that
     * view. False emissions do nothing.
     */
    private fun observeVehicleEvent() {
        viewModel.loadingEventData.observe(this) {
            if (it) {
                requireView().findViewById<LinearLayout>(R.id.linearLayoutMyVehicle).post {
                    showVehicleTutorial()
                }
            }
        }
    }

    /**
     * Shows the tutorial dialog anchored to the My Vehicle shortcut under a fixed tag.
     * fragmentManager is null when the fragment is not attached, and then nothing is shown.
     */
    private fun showVehicleTutorial() {
        val messages = listOf("Pastikan VIN number yang Anda masukkan benar untuk memudahkan:\n1. Melihat service history\n2. Mendapatkan informasi service reminder \n")
            .toTypedArray()
        val manager = fragmentManager
        if (manager != null) {
            val linearLayoutMyVehicle = requireView().findViewById<LinearLayout>(R.id.linearLayoutMyVehicle)
            DialogTutorial.newInstance(null, linearLayoutMyVehicle, messages, "tutorial_3", true, true, false, true)
                .show(manager, "tutorial_3")
        }
    }

    /**
     * Registers observers once per fragment instance, before any view exists.
     * setHasOptionsMenu(true) is what makes the host call onCreateOptionsMenu. Screen and event
     * tracking fire once per creation, not on each resume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackScreen("page_home")
        trackEvent("Home", HomeScreenEventLogger)
        viewModel.errorEventData.observe(this, this::onAccountChanged)
        loadingObserve()
        observeUserState()
        setHasOptionsMenu(true)
        observeHomeData()
        observeVehicleEvent()
        sendNavigation(requireContext())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items added elsewhere, so the action bar shows only the settings
        // action.
        menu.clear()
        menu.add("Setting").apply {
            this.setIcon(R.drawable.ic_settings)
            this.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            this.setOnMenuItemClickListener { menuItem -> openSettings(menuItem) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Dismisses any dialog still referenced, so none outlives the fragment; each reference is the
     * last dialog shown of that kind.
     */
    override fun onDestroy() {
        super.onDestroy()
        confirmDialog?.dismiss()
        profileDialog?.dismiss()
        addCarDialog?.dismiss()
    }

    /**
     * Reloads on every resume, not only the first. The home data request comes first. One
     * coroutine then runs, in order, the launch flag reset, the community home load, the warranty
     * pop-up and CCS. The mini loyalty request is made outside that coroutine.
     */
    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        viewModel.loadHomeData()

        BannerFragment.newInstance(BannerModel.Data())

        launch {
            viewModel.resetLaunchFlags()
            communityModel.getBatterModeHome()
            viewModel.loadPopUpWarranty()
            viewModel.loadCcs()
        }

        // The name comes from the cached profile; a null profile sets null text, which a TextView
        // shows as empty.
        requireView().findViewById<TextView>(R.id.textViewUser).text =
            viewModel.currentProfile?.fullname

        setProfileDeepLink("sellara://profile?utm_source=mobileapp&term=android&campaign=Home")
        viewModel.loadMiniLoyalty()
    }

    /**
     * Setup runs only while attached to an activity, because setupViews relies on requireActivity,
     * requireView and the fragment's context.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null) {
            setupViews(view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each error event from errorEventData is passed straight to showError.
     */
    private fun onAccountChanged(error: ResultEvent) {
        showError(error)
    }
}
