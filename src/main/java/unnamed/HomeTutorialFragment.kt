/*
 * Home screen fragment that takes its view model from the activity scope, so it shares data with
 * the activity's other fragments. onCreate starts watching the loading flag, and a true value
 * shows the VIN tutorial dialog anchored on the vehicle layout. onViewCreated sizes the event list
 * from the screen width, then watches the themed data to fill the banner, greeting, colours and
 * event list. It also sizes the banner pager and fills it once from the banner list. Each onResume
 * reloads the home data and shows the current user's name.
 */
package unnamed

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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.home.model.FeedsItemModel
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel
import kotlinx.android.synthetic.main.fragment_home.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HomeTutorialFragment : BaseViewModelFragment<HomeScreenViewModel>() {

    companion object {
        val TAG: String = HomeTutorialFragment::class.java.name
        val tag: String get() = TAG
    }

    /**
     * Assigned in setupViews before bindViews registers the thematic observer, so bindTorhData
     * never reaches it uninitialised.
     */
    private lateinit var adapterTorh: TorhAdapter


    /**
     * Koin resolves this from the host activity's scope, not the fragment's, so other fragments of
     * that activity see the same instance and its LiveData.
     */
    override val viewModel: HomeScreenViewModel by sharedViewModel()

    private fun showTutorialWhenVisible(visible: Boolean) {
        if (visible)
            // post queues the dialog on the view's message queue, so it runs after the current
            // layout pass rather than inside the observer callback.
            linearLayoutMyVehicle.post {
                showVinTutorial()
            }
    }

    private fun showVinTutorial() {
        listOf("Pastikan VIN number yang Anda masukkan benar untuk memudahkan:\n1. Melihat service history\n2. Mendapatkan informasi service reminder \n").toTypedArray().also {
            // When the fragment is not attached there is no manager, and the lambda returns
            // without showing anything.
            val fragmentManager = fragmentManager ?: return@also
            linearLayoutMyVehicle.also { layout ->
                DialogTutorial.newInstance(
                    null, layout, it,
                    "tutorial_3", true, true, false, isCenter = true
                ).show(fragmentManager, "tutorial_3")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered once per fragment instance with the fragment itself as owner, unlike the
        // view-scoped observers set up in bindViews.
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Drops items added by the activity or other fragments, so the menu holds only the
        // settings action.
        menu.clear()
        menu.add("Setting").apply {
            setIcon(R.drawable.settingsIcon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.homeFragment, container, false)
    }
    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // Runs on every resume, so returning to this screen always asks for fresh home data.
        viewModel.loadHomeData()
        // A null profile or name sets null text, which a TextView shows as empty.
        textViewUser.text = viewModel.currentProfile?.fullname
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null)
            setupViews(view)
    }

    @Suppress("UNUSED_VARIABLE")
    private fun setupViews(view: View) {
        val displayMetrics = this.resources.displayMetrics
        // Takes 23% off the screen width with integer maths, then halves it: at 1080 px,
        // 1080*23/100 = 248, 1080-248 = 832, so 416 px per event item (277 px for the thirds
        // below).
        val torhAdapterWidthInPixels = (displayMetrics.widthPixels - displayMetrics.widthPixels * 23 / 100) / 2
        val feedsAdapterWidthInPixels = (displayMetrics.widthPixels - displayMetrics.widthPixels * 23 / 100) / 3
        adapterTorh = TorhAdapter(view.context, torhAdapterWidthInPixels)
        recyclerViewTorh.apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            adapter = adapterTorh
        }
        val feedsAdapter = FeedsAdapter(view.context, feedsAdapterWidthInPixels, emptyList<FeedsItemModel>())
        linearLayoutParent2.apply {
            visibility = View.VISIBLE
        }
        // bindViews must run after adapterTorh is assigned above, because its observer calls
        // adapterTorh.setEvents.
        bindViews(view, displayMetrics)
        setupBannerPager(displayMetrics)
        setupPlaceholder()
        setTextSizes()
    }

    private fun observeViewModel() {
        viewModel.loadingEventData.observe(this) {
            showTutorialWhenVisible(it)
        }
    }

    @Suppress("UNUSED_VARIABLE")
    private fun bindViews(view: View, displayMetrics: DisplayMetrics) {
        val constraintTorh = view.findViewById<ConstraintLayout>(R.id.constraintTorh)
        val imageViewTorh = view.findViewById<ImageView>(R.id.imageViewTorh)
        val imageBanner = view.findViewById<ImageView>(R.id.imageBanner)
        val textViewGreetings = view.findViewById<TextView>(R.id.textViewGreetings)
        val textViewQRCode = view.findViewById<TextView>(R.id.textViewQRCode)
        val textViewUser = view.findViewById<TextView>(R.id.textViewUser)
        val buttonInfoDetail = view.findViewById<Button>(R.id.buttonInfoDetail)
        val options = RequestOptions().override(displayMetrics.widthPixels,
            displayMetrics.widthPixels / 21 * 9).centerCrop().placeholder(R.drawable.placeholderRes).error(R.drawable.errorRes)
        val reqOpts = RequestOptions().centerCrop().placeholder(R.drawable.placeholderRes).error(R.drawable.errorRes)
        // The view is the lifecycle owner, so this observer follows the view's lifecycle,
        // not the activity's.
        viewModel.thematicData.observe(viewLifecycleOwner) { data ->
            bindTorhData(view, imageBanner, textViewGreetings, constraintTorh, imageViewTorh, textViewQRCode, buttonInfoDetail, textViewUser, data)
        }
    }

    private fun bindTorhData(
        view: View,
        imageBanner: ImageView,
        textViewGreetings: TextView,
        constraintTorh: ConstraintLayout,
        imageViewTorh: ImageView,
        textViewQRCode: TextView,
        buttonInfoDetail: Button,
        textViewUser: TextView,
        data: ThematicModel.Data
    ) {
        Glide.with(view.context)
            .load(data.banner_img_app)
            .into(imageBanner)
        textViewGreetings.text = data.greetings
        val buttonColour = data.button_colour
        // Null or empty colours leave the current backgrounds unchanged. A non-empty string goes
        // to the rounded-drawable helper, and the text colour below goes to Color.parseColor,
        // which throws on a string it cannot parse.
        if (buttonColour != null && buttonColour.isNotEmpty()) {
            textViewQRCode.setBackgroundDrawable(view.createRoundedDrawableFromColor(color = buttonColour, solidColor = true))
            buttonInfoDetail.setBackgroundDrawable(view.createRoundedDrawableFromColor(color = buttonColour, solidColor = true))
        }
        val textColour = data.text_colour
        if (textColour != null && textColour.isNotEmpty()) {
            textViewGreetings.setTextColor(Color.parseColor(textColour))
            textViewUser.setTextColor(Color.parseColor(textColour))
        }
        // Null events count as zero, so the event section is hidden for both null and empty lists.
        if ((data.events?.size ?: 0) <= 0)
            constraintTorh.hide()
        else {
            constraintTorh.show()
            adapterTorh.setEvents(data.events)
            // The local drawable shows first, and Glide replaces it once the remote background
            // image loads.
            imageViewTorh.setImageRes(R.drawable.eventBackground)
            Glide.with(view.context)
                .load(data.bg_img_event)
                .into(imageViewTorh)
        }
    }

    private fun setupBannerPager(displayMetrics: DisplayMetrics) {
        // 10% on each side
        val pagerMarginRatio = 10
        // At 1080 px wide this gives 108 px of padding on each side of the pager.
        val pagerMargin = displayMetrics.widthPixels * pagerMarginRatio / 100
        // The child manager is captured here so the banner pages are nested fragments owned by
        // this fragment.
        val frag = childFragmentManager

        view_pager_banner_home.apply {
            pageMargin = context.intDpToPixels(20)
            // With padding not clipping, the edges of the neighbouring pages show inside the side
            // padding.
            clipToPadding = false
            offscreenPageLimit = 3
            layoutParams.also {
                // Sets a 21:9 height for the visible page: (1080 - 216) * 9 / 21 = 370 px on a
                // 1080 px screen.
                it.height = (displayMetrics.widthPixels - pagerMargin * 2) * 9 / 21
            }
            // The top and bottom padding of 8 is raw pixels, not dp.
            setPadding(pagerMargin, 8, pagerMargin, 8)
        }

        viewModel.bannerListData.observe(
                viewLifecycleOwner,
                Observer { bannerList ->
                    bindBannerPager(frag, bannerList)
                }
        )
    }

    private fun bindBannerPager(fm: FragmentManager, list: List<BannerModel.Data>) {
        // The pager is filled only once. Later lists are ignored once an adapter exists, and a
        // list that arrives while the fragment is not visible is skipped, leaving the pager for a
        // later emission.
        if (!isVisible || view_pager_banner_home.adapter != null) return
        // One BannerFragment per banner entry, in list order.
        val fragments = list.map {
            BannerFragment.newInstance(it)
        }
        view_pager_banner_home
            .setTabbedPageJava(fragments, "Banner", fm)
    }

    private fun setupPlaceholder() {
    }

    private fun setTextSizes() {
        // The one-argument setTextSize takes sp units, so each view shows 10 sp text.
        textSizeView1.setTextSize(10f)
        textSizeView2.setTextSize(10f)
        textSizeView3.setTextSize(10f)
        textSizeView4.setTextSize(10f)
        textSizeView5.setTextSize(10f)
    }

}
