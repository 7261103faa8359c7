/*
 * Shows a searchable two-column grid of spare parts, built in code with Anko and driven by a view
 * model shared at the host activity's scope. onViewCreated starts the first loads, and the view
 * model's LiveData then pushes either a full list, which replaces the adapter contents and resets
 * paging, or a further page, which is appended. Scrolling to the end bumps `page` and asks for the
 * next one, while search text is filtered locally in the adapter after a debounce. Two menu items
 * open filter dialogs and change their icons with view model flags, and loading, offline and empty
 * overlays toggle on other flags.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartFilter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.rx2.asFlow
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SparePartFragment : BaseViewModelFragment<SparePartViewModel>() {
    /**
     * Index of the last page asked for. Each full list resets it to 0 and each scroll-end adds 1
     * before the request, so the first extra page asked for is 1.
     */
    private var page = 0

    /**
     * Koin's sharedViewModel resolves the instance from the host activity, so its state outlives
     * this fragment's view and is the same object other fragments of that activity get.
     */
    private val sparePartViewModel: SparePartViewModel by sharedViewModel()

    /**
     * Sends the same status to two logging helpers. It is called with true when a full list
     * arrives and with false each time loadingStateData reports true.
     */
    private fun applyLoadState(state: Boolean) {
        setMoengageLogEvent("Spare Parts") {
            add("current_page" to "Spare Part")
            add("success_status" to state)
        }
        setTdLogEvent("t107035_mymitsubishiapp_spareparts") {
            add("current_page" to "Spare Part")
            add("user_id" to UserSession.userId)
            add("success_status" to state)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items the host or other fragments put in the menu, so only the two filter items
        // below are shown.
        menu.clear()
        menu.add(Menu.NONE, R.id.menu_car_filter, Menu.NONE, "car").apply {
            setIcon(R.drawable.ic_car)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                val fragment: DialogFragment = CarFilterDialogFragment()
                // If the fragment is not attached, fragmentManager is null and the tap does
                // nothing, but the listener still returns true and consumes the click.
                fragmentManager?.let { fragment.show(it, "carfilter") }
                true
            }
        }

        menu.add(Menu.NONE, R.id.menu_sparepart_filter, Menu.NONE, "sparepart").apply {
            setIcon(R.drawable.ic_sparepart)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                val fragment: DialogFragment = SparePartFilterDialogFragment()
                fragmentManager?.let { fragment.show(it, "sparepart") }
                true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return UI {
            constraintLayout {
                backgroundColorResource = R.color.background
                // One adapter instance is shared by the search filter, both list observers, the
                // click handler and the grid, so they all act on the same items.
                val partAdapter = SparePartAdapter()

                val searchView = editText {
                    id = R.id.search_input
                    topPadding = dip(16)
                    bottomPadding = dip(16)
                    leftPadding = dip(28)
                    rightPadding = dip(24)
                    textSize = 14f
                    textColor = ContextCompat.getColor(context, R.color.text_primary)
                    hint = "Search"
                    background = VectorDrawableCompat.create(resources, R.drawable.bg_search, null)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, VectorDrawableCompat.create(resources, R.drawable.ic_search, null), null
                    )

                    // Setup search filter
                    launch {
                        // Example: a quick burst of typing gives one filter call 400 ms after the
                        // last keystroke. If "oil" was already filtered and the user types and
                        // deletes an "s" within 400 ms, the debounced "oil" equals the last value
                        // and distinctUntilChanged drops it. The Rx stream is turned into a
                        // channel consumed inside this coroutine.
                        onTextChanged()
                            .debounce(400L, TimeUnit.MILLISECONDS)
                            .distinctUntilChanged()
                            .asFlow().produceIn(this)
                            .consumeEach {
                                // The count written below is whatever itemCount reports right
                                // after filter returns.
                                partAdapter.filter(it)

                                // Update item count on view model
                                getViewModel().sparePartCount = partAdapter.itemCount
                            }
                    }
                }.lparams(matchParent, wrapContent) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = dip(12)
                    leftMargin = dip(12)
                    rightMargin = dip(12)
                }

                progressBar {
                    id = R.id.progress_bar
                    gone()
                    // Starts hidden and then shows exactly while loadingState is true.
                    getViewModel().loadingState.observe(viewLifecycleOwner) { if (it) visible() else gone() }
                }.lparams(wrapContent, wrapContent) {
                    // Tied to the search field's bottom and the parent's bottom and both sides, so
                    // it is centred in the space under the search field.
                    topToBottom = searchView.id
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }

                recyclerView {
                    id = R.id.spare_part_list
                    // The span count here and the 2 given to the spacing decoration describe the
                    // same grid, so changing one means changing the other.
                    layoutManager = GridLayoutManager(context, 2)
                    addItemDecoration(GridSpacingItemDecoration(2, dip(4), false))
                    adapter = partAdapter

                    getViewModel().sparePartList.observe(viewLifecycleOwner) {
                        // A list loaded for a filter replaces the whole list and restarts paging at
                        // 0, so the next scroll-end asks for page 1 again. It is also the only place
                        // a successful load is logged.
                        page = 0
                        applyLoadState(true)
                        partAdapter.setItems(it.orEmpty())
                    }
                    // Further pages are appended to what the adapter already holds, not swapped
                    // in.
                    getViewModel().moreSparePartList.observe(viewLifecycleOwner) {
                        partAdapter.addItems(it.orEmpty())
                    }

                    // Open the detail page of the tapped spare part
                    onItemClick { _, position, _ ->
                        activity?.supportFragmentManager?.let { manager ->
                            val transaction = manager.beginTransaction()
                            // The detail page is added on top rather than replacing this fragment,
                            // and the back stack entry lets Back pop it and show this grid again.
                            // The position is looked up in the adapter at tap time, so it indexes
                            // whatever the adapter holds then.
                            transaction.add(
                                R.id.main_container,
                                SparePartDetailFragment.newInstance(partAdapter.getItem(position)),
                                SparePartDetailFragment.TAG
                            )
                            transaction.addToBackStack(SparePartDetailFragment.TAG)
                            transaction.commit()
                        }
                    }

                    // Request the next page when the list is scrolled to the end
                    addOnScrollListener(EndlessScrollListener {
                        // Page is raised before the request, so page 0 is never requested from
                        // here.
                        page += 1
                        getViewModel().getMoreSparePart(page)
                    })
                }.lparams(matchParent, matchConstraint) {
                    // With a matchConstraint height, the grid fills the space between the search
                    // field and the parent's bottom.
                    topToBottom = searchView.id
                    topMargin = dip(12)
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }

                // Offline state
                constraintLayout {
                    // Drawn after the grid, so when isOffline turns it visible it covers the list.
                    // It starts hidden until the first value arrives.
                    gone()
                    getViewModel().isOffline.observe(viewLifecycleOwner) { if (it) visible() else gone() }
                    // Set directly rather than through lparams, so it fills the parent with no
                    // constraints.
                    layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)

                    val titleId = R.id.offline_title
                    val messageId = R.id.offline_message

                    val offlineImage = imageView {
                        id = R.id.offline_image
                        imageResource = R.drawable.ic_no_connection
                    }.lparams(dip(160), dip(160)) {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToTop = titleId
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        // Image, title and message form a packed vertical chain, so the three sit
                        // together as one block centred vertically in the offline layout.
                        verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }

                    // A theme of 0 asks Anko for no theme override on the TextView.
                    ankoView({ TextView(it) }, 0) {
                        typeface = ResourcesCompat.getFont(context, R.font.primary_font)
                        id = titleId
                        textSize = 24f
                        gravity = Gravity.CENTER
                        text = "Oops"
                        bold()
                    }.lparams {
                        topToBottom = offlineImage.id
                        topMargin = dip(8)
                        bottomToTop = messageId
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }

                    ankoView({ TextView(it) }, 0) {
                        typeface = ResourcesCompat.getFont(context, R.font.primary_font)
                        id = messageId
                        textSize = 13f
                        gravity = Gravity.CENTER
                        // The message stays in a centred block under the title, with both sides
                        // tied to the parent.
                        text = "Tidak ada koneksi internet"
                    }.lparams {
                        topToBottom = titleId
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }
                }

                // Empty search result state
                constraintLayout {
                    id = R.id.empty_layout
                    gone()
                    // Starts hidden and shows only while emptyState is true.
                    getViewModel().emptyState.observe(viewLifecycleOwner) { if (it) visible() else gone() }

                    val emptyImage = imageView {
                        id = R.id.empty_image
                        imageResource = R.drawable.ic_sparepart_empty
                    }.lparams(dimen(R.dimen.empty_image_size), dimen(R.dimen.empty_image_size)) {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }

                    ankoView({ TextView(it) }, 0) {
                        typeface = ResourcesCompat.getFont(context, R.font.primary_font)
                        id = R.id.empty_text
                        bold()
                        textSize = 14f
                        gravity = Gravity.CENTER
                        text = "Spare Part tidak ditemukan"
                        textColorResource = R.color.text_secondary
                    }.lparams(matchConstraint, wrapContent) {
                        topToBottom = emptyImage.id
                        topMargin = dip(12)
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }.lparams(matchConstraint, wrapContent) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
        }.view
    }

    /**
     * Gives the base class the same activity-shared instance that this fragment uses.
     */
    override val viewModel: SparePartViewModel get() = sparePartViewModel

    /**
     * This can run many times, each time the menu is prepared. Each call removes the old observers
     * before adding new ones, so observers do not pile up holding stale MenuItem references.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val carMenu = menu.findItem(R.id.menu_car_filter)
        val partMenu = menu.findItem(R.id.menu_sparepart_filter)

        // Set menu icon based on toggle
        getViewModel().categoryLoaded.removeObservers(this)
        // Observed with the fragment's own lifecycle rather than the view's, since the menu
        // belongs to the fragment. A true value shows the active car icon.
        getViewModel().categoryLoaded.observe(this) {
            if (it) carMenu.setIcon(R.drawable.ic_car_active)
            else carMenu.setIcon(R.drawable.ic_car)
        }

        // Set menu icon based on toggle
        getViewModel().sparePartLoaded.removeObservers(this)
        // Same pattern for the spare part filter: true shows the active icon, false shows the
        // plain one.
        getViewModel().sparePartLoaded.observe(this) {
            if (it) partMenu.setIcon(R.drawable.ic_sparepart_active)
            else partMenu.setIcon(R.drawable.ic_sparepart)
        }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each load runs in its own launched coroutine, so the getSparePart request below is not
        // held up waiting for loadAll.
        launch {
            getViewModel().loadAll()
        }

        launch {
            // The result comes back through sparePartList, whose observer replaces the grid and
            // resets page to 0.
            getViewModel().getSparePart(
                SparePartFilter(50)
            )
        }

        getViewModel().loadingStateData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                // Only a true value triggers logging, and it logs a false status. A false value
                // logs nothing here.
                applyLoadState(false)
            }
        }
    }

    companion object {
        /**
         * The fully qualified class name, usable as a fragment tag.
         */
        val TAG: String = SparePartFragment::class.java.name

        /**
         * Returns a new instance typed as the base fragment, so callers need not know the concrete
         * class.
         */
        fun createFragment(): BaseFragment = SparePartFragment()
    }
}
