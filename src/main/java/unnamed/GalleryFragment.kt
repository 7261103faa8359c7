/*
 * Shows a car's highlight list and two photo pagers, exterior and interior, built from a car model
 * passed in the fragment arguments. onViewCreated sizes the gallery area to a 16:9 box of the
 * screen width and splits the gallery photos by type into the two pagers. It also wires page
 * listeners that record the current index and enable or disable the previous/next arrows.
 * bindNavigationClicks then uses those indices to step pages and to switch between the two tabs,
 * and tapping a highlight opens a detail dialog and logs tracking events. Views are found through
 * an id cache that is tied to the current view and cleared in onDestroyView; lookups return null
 * when no view exists.
 */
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

    /**
     * Highlight list adapter; it is also the source of the item looked up by position when a
     * highlight is tapped.
     */
    private lateinit var adapter: HighlightAdapter

    private lateinit var eksteriorAdapter: ExteriorPagerAdapter
    private lateinit var interiorAdapter: InteriorPagerAdapter

    /**
     * Photos whose type is exactly "exterior", in gallery order; its size decides whether the
     * arrows are hidden and what the last-page index is in the exterior listener.
     */
    private lateinit var eksteriorPhoto: MutableList<CarDetailModel.Gallery>
    private lateinit var interiorPhoto: MutableList<CarDetailModel.Gallery>

    /**
     * Index of the page each pager is showing, written in onPageSelected and read by the arrow
     * clicks; 0 matches each pager's first page.
     */
    private var exteriorPosition: Int = 0
    private var interiorPosition: Int = 0

    private var screenWidth: Int = 0
    private var unitWidth: Int = 0

    private var imageHeight: Int = 0

    /**
     * Car model from the arguments; null leaves the highlights and pagers without items and sends
     * null car fields in tracking events.
     */
    private var carData: CarDetailModel.Data? = null

    // Views looked up by id, kept until the view is destroyed
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Inflates without attaching to container, since the fragment manager adds the returned view
     * itself.
     */
    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragmentGallery, container, false)

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every lookup below goes through findCachedViewById, which needs the fragment's view, so
        // it must run after super. Both back arrows start disabled because each pager opens on its
        // first page.
        super.onViewCreated(view, savedInstanceState)

        (findCachedViewById(R.id.prevInterior) as ImageView).isEnabled = false
        (findCachedViewById(R.id.prevEksterior) as ImageView).isEnabled = false

        (findCachedViewById(R.id.prevInterior) as ImageView).setImageResource(R.drawable.arrowPrevDisabled)
        (findCachedViewById(R.id.prevEksterior) as ImageView).setImageResource(R.drawable.arrowPrevDisabled)

        // Integer division truncates: a 1080 px wide screen gives unitWidth 67 (1080 / 16 = 67.5)
        // and imageHeight 603, a few pixels under the exact 16:9 height of 607.5.
        screenWidth = resources.displayMetrics.widthPixels
        unitWidth = screenWidth.div(16)

        imageHeight = unitWidth.times(9)

        (findCachedViewById(R.id.galleryContainer) as RelativeLayout)
            .layoutParams
            .also { params ->
                params.width = screenWidth
                params.height = imageHeight
            }

        // arguments?. and a missing "car" key both give null here; every later use of carData is
        // null-safe.
        carData = arguments?.getParcelable("car")

        adapter = HighlightAdapter(activity)
        linearLayoutManager = LinearLayoutManager(activity)

        (findCachedViewById(R.id.highlightList) as RecyclerView).adapter = adapter
        (findCachedViewById(R.id.highlightList) as RecyclerView).layoutManager = linearLayoutManager

        // Highlights are set only when the car data has them; otherwise the list keeps whatever
        // the adapter starts with.
        carData?.highlights?.also {
            adapter.setItems(it)
        }

        // The gallery is scanned once per type. Both lists keep gallery order, and an item whose
        // type matches neither string exactly lands in neither pager.
        carData?.gallery?.also { gallery ->
            eksteriorPhoto = mutableListOf()

            (0 until gallery.size).forEach {
                // Exact, case-sensitive comparison.
                if (gallery[it].type == "exterior") {
                    eksteriorPhoto.add(gallery[it])
                }
            }

            // With zero or one exterior photo there is no other page to step to, so both arrows
            // are hidden, not just disabled.
            if (eksteriorPhoto.size < 2) {
                (findCachedViewById(R.id.prevEksterior) as ImageView).visibility = View.GONE
                (findCachedViewById(R.id.nextEksterior) as ImageView).visibility = View.GONE
            }

            // Setting offscreenPageLimit to the page count keeps every photo page alive once
            // created, so paging back and forth does not rebuild them.
            eksteriorAdapter = ExteriorPagerAdapter(activity, eksteriorPhoto)

            (findCachedViewById(R.id.exteriorPager) as ViewPager).adapter = eksteriorAdapter
            (findCachedViewById(R.id.exteriorPager) as ViewPager).offscreenPageLimit = eksteriorAdapter.count

            interiorPhoto = mutableListOf()

            (0 until gallery.size).forEach {
                if (gallery[it].type == "interior") {
                    interiorPhoto.add(gallery[it])
                }
            }

            // Same rule for the interior arrows. They are prepared now even though the interior
            // layout starts hidden below.
            if (interiorPhoto.size < 2) {
                (findCachedViewById(R.id.prevInterior) as ImageView).visibility = View.GONE
                (findCachedViewById(R.id.nextInterior) as ImageView).visibility = View.GONE
            }

            interiorAdapter = InteriorPagerAdapter(activity, interiorPhoto)

            (findCachedViewById(R.id.interiorPager) as ViewPager).adapter = interiorAdapter
            (findCachedViewById(R.id.interiorPager) as ViewPager).offscreenPageLimit = interiorAdapter.count
        }

        (findCachedViewById(R.id.exteriorLayout) as RelativeLayout).visibility = View.VISIBLE
        (findCachedViewById(R.id.interiorLayout) as RelativeLayout).visibility = View.GONE

        // The exterior tab is the initial selection. The two tab click handlers in
        // bindNavigationClicks restore exactly this state or its mirror.
        findCachedViewById(R.id.indicatorEksterior)!!.setBackgroundColorRes(R.color.selectedTab)
        findCachedViewById(R.id.indicatorInterior)!!.setBackgroundColorRes(R.color.unselectedTab)

        (findCachedViewById(R.id.textEksterior) as TextView).setTextColorRes(R.color.selectedTab)
        (findCachedViewById(R.id.textInterior) as TextView).setTextColorRes(R.color.unselectedTab)

        (findCachedViewById(R.id.exteriorPager) as ViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                // Only page selection matters here; the scroll callbacks are required by the
                // interface and left empty.
                override fun onPageScrollStateChanged(state: Int) {
                    // no-op
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // no-op
                }

                // Keeps exteriorPosition in step with the pager, including swipes, so arrow clicks
                // step from the page actually shown. Example with 3 photos: position 0 disables
                // prev, position 2 disables next, position 1 enables both. With a single photo, 0
                // is also the last index, but the first branch wins; those arrows are hidden
                // anyway.
                override fun onPageSelected(position: Int) {
                    exteriorPosition = position

                    if (position == 0) {
                        (findCachedViewById(R.id.prevEksterior) as ImageView).isEnabled = false
                        (findCachedViewById(R.id.prevEksterior) as ImageView).setImageResource(R.drawable.arrowPrevDisabled)

                        (findCachedViewById(R.id.nextEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.nextEksterior) as ImageView).setImageResource(R.drawable.arrowNextEnabled)
                    } else if (position == eksteriorPhoto.size.minus(1)) {
                        (findCachedViewById(R.id.prevEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.prevEksterior) as ImageView).setImageResource(R.drawable.arrowPrevEnabled)

                        (findCachedViewById(R.id.nextEksterior) as ImageView).isEnabled = false
                        (findCachedViewById(R.id.nextEksterior) as ImageView).setImageResource(R.drawable.arrowNextDisabled)
                    } else {
                        (findCachedViewById(R.id.prevEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.prevEksterior) as ImageView).setImageResource(R.drawable.arrowPrevEnabled)

                        (findCachedViewById(R.id.nextEksterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.nextEksterior) as ImageView).setImageResource(R.drawable.arrowNextEnabled)
                    }
                }
            }
        )

        (findCachedViewById(R.id.interiorPager) as ViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // no-op
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // no-op
                }

                // Mirror of the exterior listener, driving interiorPosition and the interior
                // arrows against interiorPhoto.size.
                override fun onPageSelected(position: Int) {
                    interiorPosition = position

                    if (position == 0) {
                        (findCachedViewById(R.id.prevInterior) as ImageView).isEnabled = false
                        (findCachedViewById(R.id.prevInterior) as ImageView).setImageResource(R.drawable.arrowPrevDisabled)

                        (findCachedViewById(R.id.nextInterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.nextInterior) as ImageView).setImageResource(R.drawable.arrowNextEnabled)
                    } else if (position == interiorPhoto.size.minus(1)) {
                        (findCachedViewById(R.id.prevInterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.prevInterior) as ImageView).setImageResource(R.drawable.arrowPrevEnabled)

                        (findCachedViewById(R.id.nextInterior) as ImageView).isEnabled = false
                        (findCachedViewById(R.id.nextInterior) as ImageView).setImageResource(R.drawable.arrowNextDisabled)
                    } else {
                        (findCachedViewById(R.id.prevInterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.prevInterior) as ImageView).setImageResource(R.drawable.arrowPrevEnabled)

                        (findCachedViewById(R.id.nextInterior) as ImageView).isEnabled = true
                        (findCachedViewById(R.id.nextInterior) as ImageView).setImageResource(R.drawable.arrowNextEnabled)
                    }
                }
            }
        )

        // Forwards the adapter's item click, with its AdapterView-style arguments, to
        // onHighlightClick.
        adapter.setOnHighlightClickListener { parent, itemView, position, id ->
            onHighlightClick(parent, itemView, position, id)
        }

        // Click handlers are bound last, after the listeners that maintain the position fields
        // they read.
        bindNavigationClicks()
    }

    /**
     * Binds the four arrows and the two tab headers, each through a ClickThrottleListener whose
     * onThrottledClick does the work. Arrows move the pager one page from the tracked position. At
     * either end the matching arrow is disabled, and a disabled view receives no clicks.
     */
    fun bindNavigationClicks() {
        (findCachedViewById(R.id.nextEksterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                // Moves one page forward; the page change then fires onPageSelected, which updates
                // exteriorPosition and the arrow states.
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(R.id.exteriorPager) as ViewPager)
                        .setCurrentItem(exteriorPosition.plus(1))
                }
            }
        )

        (findCachedViewById(R.id.prevEksterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                // One page back; prev is disabled on page 0, which keeps this from asking for page
                // -1 through a click.
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(R.id.exteriorPager) as ViewPager)
                        .setCurrentItem(exteriorPosition.minus(1))
                }
            }
        )

        (findCachedViewById(R.id.nextInterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                // Interior counterpart of the forward arrow, using interiorPosition.
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(R.id.interiorPager) as ViewPager)
                        .setCurrentItem(interiorPosition.plus(1))
                }
            }
        )

        (findCachedViewById(R.id.prevInterior) as ImageView).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    (findCachedViewById(R.id.interiorPager) as ViewPager)
                        .setCurrentItem(interiorPosition.minus(1))
                }
            }
        )

        (findCachedViewById(R.id.eksterior) as RelativeLayout).setOnClickListener(
            object : ClickThrottleListener() {
                // Shows the exterior layout, hides the interior one and swaps indicator and label
                // colours back to the initial state; this tab logs no events.
                override fun onThrottledClick(v: View?) {
                    // Switch to Exterior
                    (findCachedViewById(R.id.exteriorLayout) as RelativeLayout).visibility = View.VISIBLE
                    (findCachedViewById(R.id.interiorLayout) as RelativeLayout).visibility = View.GONE

                    findCachedViewById(R.id.indicatorEksterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.selectedTab))
                    findCachedViewById(R.id.indicatorInterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.unselectedTab))

                    (findCachedViewById(R.id.textEksterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.selectedTab))
                    (findCachedViewById(R.id.textInterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.unselectedTab))
                }
            }
        )

        (findCachedViewById(R.id.interior) as RelativeLayout).setOnClickListener(
            object : ClickThrottleListener() {
                // Logs a tracking event first, then mirrors the exterior switch, then logs a
                // second event.
                override fun onThrottledClick(v: View?) {
                    trackMoengageEvent("Mitsubishi Cars Detail - Gallery Interior")

                    // Switch to Interior
                    (findCachedViewById(R.id.exteriorLayout) as RelativeLayout).visibility = View.GONE
                    (findCachedViewById(R.id.interiorLayout) as RelativeLayout).visibility = View.VISIBLE

                    findCachedViewById(R.id.indicatorEksterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.unselectedTab))
                    findCachedViewById(R.id.indicatorInterior)!!
                        .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.selectedTab))

                    (findCachedViewById(R.id.textEksterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.unselectedTab))
                    (findCachedViewById(R.id.textInterior) as TextView)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.selectedTab))

                    // Event with a fixed code; car_name is null without car data, and user_id is
                    // read from CachePrefs at click time.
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
     * Sends a tracking event with a fixed page and success flag plus car id and name. view is
     * added only when non-null, so callers that omit it send no view key.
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
     * Opens HighlightDetailDialog for the tapped highlight. position must index
     * adapter.getItems(), and that item is expected to be a CarDetailModel.Highlight.
     */
    private fun onHighlightClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val _data: CarDetailModel.Highlight =
            adapter.getItems()[position] as CarDetailModel.Highlight
        val _bundle = Bundle()
        // The dialog receives the highlight under the "data" key of its arguments.
        _bundle.putParcelable("data", _data)

        HighlightDetailDialog()
            .also {
                it.arguments = _bundle

                // The highlight's title fills the optional view field of the event.
                trackMoengageEvent(
                    "Mitsubishi Cars Detail - Gallery View", _data.title
                )

                setTdLogEvent("t107020_mymitsubishiapp_carsgalleryview") {
                    add("current_page" to "Mitsubishi Cars Detail")
                    add("car_name" to carData?.brand_name)
                    add("user_id" to CachePrefs.instance.getUserId())
                }

                // Both events above are already sent when fragmentManager is null. The elvis
                // return then leaves onHighlightClick without showing the dialog. The dialog is
                // shown with an empty tag.
                it.show(
                    fragmentManager ?: return,
                    ""
                )
            }
    }

    /**
     * Empties the id cache so the next lookup searches the current view tree.
     */
    override fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    /**
     * Looks each id up at most once per view lifetime and reuses the result. It returns null when
     * the fragment has no view or the id is absent. Nulls are not stored, so such ids are searched
     * again on the next call.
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
     * The cache holds views from the hierarchy being destroyed. Clearing it ensures a recreated
     * view is searched afresh instead of returning the old instances.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
