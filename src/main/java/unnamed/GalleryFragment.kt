package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

public class GalleryFragment : BaseFragment() {

    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var adapter: HighlightAdapter

    private lateinit var eksteriorAdapter: ExteriorPagerAdapter
    private lateinit var interiorAdapter: InteriorPagerAdapter

    private lateinit var eksteriorPhoto: MutableList<CarDetailModel.Gallery>
    private lateinit var interiorPhoto: MutableList<CarDetailModel.Gallery>

    /**
     * Updated only by onPageSelected. Zero matches each pager's first page.
     */
    private var exteriorPosition: Int = 0
    private var interiorPosition: Int = 0

    private var screenWidth: Int = 0
    private var unitWidth: Int = 0

    private var imageHeight: Int = 0

    private var carData: CarDetailModel.Data? = null

    // Views looked up by id, kept until the view is destroyed
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutIds.fragmentGallery, container, false)

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both previous arrows start disabled because each pager opens on page 0 and
        // onPageSelected does not fire for that first page.
        super.onViewCreated(view, savedInstanceState)

        (findCachedViewById(ViewIds.prevInterior) as ImageView).isEnabled = false
        (findCachedViewById(ViewIds.prevEksterior) as ImageView).isEnabled = false

        (findCachedViewById(ViewIds.prevInterior) as ImageView).setImageResource(DrawableIds.arrowPrevDisabled)
        (findCachedViewById(ViewIds.prevEksterior) as ImageView).setImageResource(DrawableIds.arrowPrevDisabled)

        screenWidth = resources.displayMetrics.widthPixels
        // Width is split into 16 units and the height is 9 of them, a 16:9 box with integer
        // division. For example, 1080 px gives 67 per unit and a height of 603.
        unitWidth = screenWidth.div(16)

        imageHeight = unitWidth.times(9)

        (findCachedViewById(ViewIds.galleryContainer) as RelativeLayout)
            .layoutParams
            .also { params ->
                params.width = screenWidth
                params.height = imageHeight
            }

        // Null when no "car" argument is set. Highlights and gallery setup are then skipped.
        carData = arguments?.getParcelable("car")

        adapter = HighlightAdapter(activity)
        linearLayoutManager = LinearLayoutManager(activity)

        (findCachedViewById(ViewIds.highlightList) as RecyclerView).adapter = adapter
        (findCachedViewById(ViewIds.highlightList) as RecyclerView).layoutManager = linearLayoutManager

        // A null highlights list leaves the adapter empty.
        carData?.highlights?.also {
            adapter.setItems(it)
        }

        carData?.gallery?.also { gallery ->
            eksteriorPhoto = mutableListOf()

            (0 until gallery.size).forEach {
                // Exact, case-sensitive match. Gallery items of any other type go into neither
                // list, and source order is kept.
                if (gallery[it].type == "exterior") {
                    eksteriorPhoto.add(gallery[it])
                }
            }

            // With zero or one photo there is nothing to page to, so both arrows are hidden.
            if (eksteriorPhoto.size < 2) {
                (findCachedViewById(ViewIds.prevEksterior) as ImageView).visibility = View.GONE
                (findCachedViewById(ViewIds.nextEksterior) as ImageView).visibility = View.GONE
            }

            eksteriorAdapter = ExteriorPagerAdapter(activity, eksteriorPhoto)

            (findCachedViewById(ViewIds.exteriorPager) as ViewPager).adapter = eksteriorAdapter
            (findCachedViewById(ViewIds.exteriorPager) as ViewPager).offscreenPageLimit = eksteriorAdapter.count

            interiorPhoto = mutableListOf()

            (0 until gallery.size).forEach {
                if (gallery[it].type == "interior") {
                    interiorPhoto.add(gallery[it])
                }
            }

            // Same rule as exterior: fewer than two interior photos hides both arrows.
            if (interiorPhoto.size < 2) {
                (findCachedViewById(ViewIds.prevInterior) as ImageView).visibility = View.GONE
                (findCachedViewById(ViewIds.nextInterior) as ImageView).visibility = View.GONE
            }

            interiorAdapter = InteriorPagerAdapter(activity, interiorPhoto)

            (findCachedViewById(ViewIds.interiorPager) as ViewPager).adapter = interiorAdapter
            (findCachedViewById(ViewIds.interiorPager) as ViewPager).offscreenPageLimit = interiorAdapter.count
        }

        (findCachedViewById(ViewIds.exteriorLayout) as RelativeLayout).visibility = View.VISIBLE
        (findCachedViewById(ViewIds.interiorLayout) as RelativeLayout).visibility = View.GONE

        // Starts with the exterior tab marked selected, matching the visible exterior layout.
        findCachedViewById(ViewIds.indicatorEksterior)!!.setBackgroundColorRes(ColorIds.selectedTab)
        findCachedViewById(ViewIds.indicatorInterior)!!.setBackgroundColorRes(ColorIds.unselectedTab)

        (findCachedViewById(ViewIds.textEksterior) as TextView).setTextColorRes(ColorIds.selectedTab)
        (findCachedViewById(ViewIds.textInterior) as TextView).setTextColorRes(ColorIds.unselectedTab)

        (findCachedViewById(ViewIds.exteriorPager) as ViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // no-op
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // no-op
                }

                // The stored position is what the previous and next clicks step from.
                override fun onPageSelected(position: Int) {
                    exteriorPosition = position

                    // Checked before the last-page case, so a single-photo list lands here. Its
                    // arrows are hidden anyway.
                    if (position == 0) {
                        (findCachedViewById(ViewIds.prevEksterior) as ImageView).isEnabled = false
                        (findCachedViewById(ViewIds.prevEksterior) as ImageView).setImageResource(DrawableIds.arrowPrevDisabled)

                        (findCachedViewById(ViewIds.nextEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.nextEksterior) as ImageView).setImageResource(DrawableIds.arrowNextEnabled)
                    } else if (position == eksteriorPhoto.size.minus(1)) {
                        (findCachedViewById(ViewIds.prevEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.prevEksterior) as ImageView).setImageResource(DrawableIds.arrowPrevEnabled)

                        (findCachedViewById(ViewIds.nextEksterior) as ImageView).isEnabled = false
                        (findCachedViewById(ViewIds.nextEksterior) as ImageView).setImageResource(DrawableIds.arrowNextDisabled)
                    } else {
                        (findCachedViewById(ViewIds.prevEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.prevEksterior) as ImageView).setImageResource(DrawableIds.arrowPrevEnabled)

                        (findCachedViewById(ViewIds.nextEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.nextEksterior) as ImageView).setImageResource(DrawableIds.arrowNextEnabled)
                    }
                }
            }
        )

        (findCachedViewById(ViewIds.interiorPager) as ViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // no-op
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // no-op
                }

                override fun onPageSelected(position: Int) {
                    interiorPosition = position

                    // Mirrors the exterior logic. Page 0 wins over the last-page test when there
                    // is only one photo.
                    if (position == 0) {
                        (findCachedViewById(ViewIds.prevInterior) as ImageView).isEnabled = false
                        (findCachedViewById(ViewIds.prevInterior) as ImageView).setImageResource(DrawableIds.arrowPrevDisabled)

                        (findCachedViewById(ViewIds.nextInterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.nextInterior) as ImageView).setImageResource(DrawableIds.arrowNextEnabled)
                    } else if (position == interiorPhoto.size.minus(1)) {
                        (findCachedViewById(ViewIds.prevInterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.prevInterior) as ImageView).setImageResource(DrawableIds.arrowPrevEnabled)

                        (findCachedViewById(ViewIds.nextInterior) as ImageView).isEnabled = false
                        (findCachedViewById(ViewIds.nextInterior) as ImageView).setImageResource(DrawableIds.arrowNextDisabled)
                    } else {
                        (findCachedViewById(ViewIds.prevInterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.prevInterior) as ImageView).setImageResource(DrawableIds.arrowPrevEnabled)

                        (findCachedViewById(ViewIds.nextInterior) as ImageView).isEnabled = true
                        (findCachedViewById(ViewIds.nextInterior) as ImageView).setImageResource(DrawableIds.arrowNextEnabled)
                    }
                }
            }
        )

        adapter.setOnHighlightClickListener { parent, itemView, position, id ->
            onHighlightClick(parent, itemView, position, id)
        }

        bindNavigationClicks()
    }

    /**
     * Call only while the view exists; a null lookup would make these casts throw.
     */
    fun bindNavigationClicks() {
        (findCachedViewById(ViewIds.nextEksterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                // ViewPager clamps the target into 0 until count, so a click past either end stays
                // on the edge page.
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(ViewIds.exteriorPager) as ViewPager)
                        .setCurrentItem(exteriorPosition.plus(1))
                }
            }
        )

        (findCachedViewById(ViewIds.prevEksterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(ViewIds.exteriorPager) as ViewPager)
                        .setCurrentItem(exteriorPosition.minus(1))
                }
            }
        )

        (findCachedViewById(ViewIds.nextInterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                // Out-of-range targets are clamped by ViewPager, as with exterior.
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(ViewIds.interiorPager) as ViewPager)
                        .setCurrentItem(interiorPosition.plus(1))
                }
            }
        )

        (findCachedViewById(ViewIds.prevInterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(ViewIds.interiorPager) as ViewPager)
                        .setCurrentItem(interiorPosition.minus(1))
                }
            }
        )

        (findCachedViewById(ViewIds.eksterior) as RelativeLayout).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    // Switch to Exterior
                    (findCachedViewById(ViewIds.exteriorLayout) as RelativeLayout).visibility = View.VISIBLE
                    (findCachedViewById(ViewIds.interiorLayout) as RelativeLayout).visibility = View.GONE

                    findCachedViewById(ViewIds.indicatorEksterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.selectedTab))
                    findCachedViewById(ViewIds.indicatorInterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.unselectedTab))

                    (findCachedViewById(ViewIds.textEksterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.selectedTab))
                    (findCachedViewById(ViewIds.textInterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.unselectedTab))
                }
            }
        )

        (findCachedViewById(ViewIds.interior) as RelativeLayout).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    // Tracked before the tab switch. The exterior tab sends no event.
                    trackMoengageEvent("Mitsubishi Cars Detail - Gallery Interior")

                    // Switch to Interior
                    (findCachedViewById(ViewIds.exteriorLayout) as RelativeLayout).visibility = View.GONE
                    (findCachedViewById(ViewIds.interiorLayout) as RelativeLayout).visibility = View.VISIBLE

                    findCachedViewById(ViewIds.indicatorEksterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.unselectedTab))
                    findCachedViewById(ViewIds.indicatorInterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.selectedTab))

                    (findCachedViewById(ViewIds.textEksterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.unselectedTab))
                    (findCachedViewById(ViewIds.textInterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.selectedTab))

                    // car_name is null when carData is absent.
                    setTdLogEvent("t107019_mymitsubishiapp_carsdetailgalleryint") {
                        add("current_page" to "Mitsubishi Cars Detail")
                        add("car_name" to carData?.brand_name)
                        add("user_id" to CachePrefs.instance.getUserId())
                    }
                }
            }
        )
    }

    /**
     * The "view" key is added only when a view name is given. Car id and name are null without
     * carData.
     */
    fun trackMoengageEvent(eventName: String, view: String? = null) {
        setMoengageLogEvent(eventName) {
            add("current_page" to "Mitsubishi Cars Detail")
            add("success_status" to true)
            add("car_id" to carData?.car_id)
            add("car_name" to carData?.brand_name)

            view?.also {
                add("view" to it)
            }
        }
    }

    /**
     * position indexes the adapter's items. An item that is not a Highlight throws on the cast.
     */
    private fun onHighlightClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val _data: CarDetailModel.Highlight =
            adapter.getItems()[position] as CarDetailModel.Highlight
        val _bundle = Bundle()
        _bundle.putParcelable("data", _data)

        HighlightDetailDialog()
            .also {
                it.arguments = _bundle

                trackMoengageEvent(
                    "Mitsubishi Cars Detail - Gallery View", _data.title
                )

                setTdLogEvent("t107020_mymitsubishiapp_carsgalleryview") {
                    add("current_page" to "Mitsubishi Cars Detail")
                    add("car_name" to carData?.brand_name)
                    add("user_id" to CachePrefs.instance.getUserId())
                }

                // Without a fragment manager this returns without showing the dialog. Both events
                // above have already been sent.
                it.show(
                    fragmentManager ?: return,
                    ""
                )
            }
    }

    /**
     * Also called from onDestroyView.
     */
    override fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    /**
     * The first hit per id is stored and reused. A miss is not stored, so it is looked up again
     * next time. Returns null while the fragment has no view.
     */
    fun findCachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    /**
     * Cached views belong to the old hierarchy. Clearing keeps a recreated view from reusing them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
