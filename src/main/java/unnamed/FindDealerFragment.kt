/*
 * Shows a searchable list of dealers, built in code with the Anko layout DSL, and lets the user
 * open a dealer's detail, switch to the map view or return a chosen dealer to the calling
 * activity. Requests start in loadDealer, loadDealerByLocation and searchDealerByQuery, which
 * build a DealerFilter from the fragment arguments and pass it to the shared DealerViewModel.
 * Results come back only through the view model's LiveData fields, whose observers fill the list,
 * the suggestion dropdown, the progress bar and the empty or offline panels. onCreateView must
 * create dealerAdapter before the list is set up, and onViewCreated runs the first load, asks for
 * location permission and then wires the favourite and result observers. A row tap records the
 * dealer id, name and status, which the isLoading observer later puts into the activity result.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerFilter
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite
import id.co.sellara.mitsubishimotors.features.dealer.model.FilterDealerState
import id.co.sellara.mitsubishimotors.features.dealer.model.SimpleDealerModel
import io.nlopez.smartlocation.SmartLocation
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.autoCompleteTextView
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.noButton
import org.jetbrains.anko.okButton
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.yesButton
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

/**
 * Every view here observes with viewLifecycleOwner, so observers added in onCreateView and
 * onViewCreated are dropped when the view is destroyed.
 */
class FindDealerFragment : BaseViewModelFragment2<DealerViewModel>() {


    /**
     * Created in onCreateView before setupDealerList and observeDealerEvents read it, so it is
     * never read uninitialised in the normal lifecycle.
     */
    private lateinit var dealerAdapter: FindDealerAdapter
    /**
     * Filled from the last tapped list row and sent back as "dealer_id" in the activity result; it
     * stays null until a row is tapped or setDealerId is called.
     */
    private var dealerId: Int? = null
    /**
     * Name of the last tapped dealer; it is logged as the search keyword and returned as
     * "dealer_name".
     */
    private var dealerName: String? = null
    /**
     * Copied from the tapped row's rsb_dealer_status and returned under "rsb_dealer_status".
     */
    private var rsbDealerStatus : Boolean? = null
    /**
     * sharedViewModel returns the ViewModel scoped to the host activity, so other fragments of
     * that activity see the same dealer lists and filter state.
     */
    override val viewModel: DealerViewModel by sharedViewModel()

    /**
     * Argument keys read by the load and search methods, plus the fragment tag and the request
     * code checked in onActivityResult.
     */
    companion object {
        val REQUEST_FROM_KEY = "request_from"
        val TEST_DRIVE_TYPE_KEY = "testdrivetype"
        val TEST_DRIVE_CAR_ID_KEY = "testdriveCarId"
        val REQUEST_SERVICE_ID_KEY = "request_service_id"
        val REQUEST_FORM_TYPE_KEY = "request_form_type"
        val REQUEST_FORM_TYPE_SELECTED_KEY = "request_form_type_selected"
        val NEED_RESULT_KEY = "needresult"
        val TAG: String = FindDealerFragment::class.java.name
        val LOCATION_PERMISSION_REQUEST_CODE = 773
        val FACILITY_KEY = "facility"
        val UNIT_KEY = "unit"
        // The given bundle becomes the fragment arguments; a null bundle makes every argument
        // lookup yield null, or false for NEED_RESULT_KEY.
        fun newInstance(bundle: Bundle?) = FindDealerFragment().also {
            it.arguments = bundle
        }

    }

    /**
     * Sends the user to the login deep link through openUrl, then closes the host activity so this
     * screen is not left on top.
     */
    override fun onAction() {
        openUrl("sellara://login", true)
        activity?.finish()
    }

    /**
     * Logs one search to both analytics helpers; an empty keyword is passed through as is.
     */
    private fun setSearchKeyword(keyword: String) {
        setMoengageLogEvent("Search Dealer") {
            add("current_page" to "Find Dealer")
            add("success_status" to true)
            add("keyword" to keyword)
        }

        setTdLogEvent("t107023_mymitsubishiapp_searchdealer") {
            add("current_page" to "Find Dealer")
            add("keyword" to keyword)
            add("user_id" to CachePrefs.instance.userId)
            add("keyword" to keyword)
        }

    }

    private fun hideEmptyState() {
    }

    /**
     * Uses the last known location without waiting for a fresh fix; when none is cached, lat and
     * lng are null and the search runs without coordinates.
     */
    private fun searchDealerByQuery(query: String) {
        val location = SmartLocation.with(context).location().lastLocation
        launch {
            // Only the request source, service id and test drive type come from the arguments
            // here; facility, unit and car id are not sent with a text search.
            val filter = DealerFilter(
                    lat = location?.latitude,
                    lng = location?.longitude,
                    from = arguments?.getString(REQUEST_FROM_KEY),
                    serviceId = arguments?.getString(REQUEST_SERVICE_ID_KEY),
                    types = arguments?.getString(TEST_DRIVE_TYPE_KEY),
                    q = query
            )

            viewModel.getDealerFilterApply(filter)
        }
    }

    /**
     * Sets the root background from the colour resource; called first in onCreateView so it sits
     * under every child view.
     */
    private fun _ConstraintLayout.setupBackgroundColor() {
        backgroundColorResource = R.color.background
    }

    /**
     * Builds the auto-complete search field, its suggestion dropdown, the clear-icon behaviour and
     * the keyboard search action, all bound to the view model's data.
     */
    private fun _ConstraintLayout.setupSearchBar() {
        autoCompleteTextView {
            id = R.id.searchInput


            // dip converts dp to pixels by screen density; at density 2.0, dip(16) gives 32 px and
            // dip(28) gives 56 px.
            val xPadding = dip(16)
            val yPadding = dip(16)
            // The wider right padding keeps the typed text from running under the search or clear
            // icon drawn at the end.
            val rightXPadding = dip(28)
            val bottomPadding = dip(24)
            setPadding(xPadding, yPadding, rightXPadding, bottomPadding)

            setTextSize(14F)
            singleLine = true
            hintTextColor = ContextCompat.getColor(context, R.color.searchHint)
            hint = "Search"
            val searchBg = VectorDrawableCompat.create(resources, R.drawable.searchBackground, null)
            val searchIcon = VectorDrawableCompat.create(resources, R.drawable.searchIcon, null)
            val searchClearIcon = VectorDrawableCompat.create(resources, R.drawable.clearIcon, null)

            background = searchBg
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null)

            // ArrayAdapter renders each SimpleDealerModel with its toString() in the stock
            // dropdown row.
            val dealerSuggestionAdapter = ArrayAdapter<SimpleDealerModel>(context,
                android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
            // Text changes are debounced by 300 ms, so the end icon swaps only after typing
            // pauses; for example, typing "ab" quickly emits once, and the clear icon appears 300
            // ms after "b".
            launch {
                onTextChanged()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .asFlow()
                        .collect {
                            // An empty field shows the search icon again, so a tap at the end of
                            // an empty field still runs the clear branch of the touch listener.
                            if (it.isEmpty()) {
                                setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null)
                            } else {
                                setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchClearIcon, null)
                            }
                        }
            }

            // Picking a suggestion opens that dealer's detail screen rather than running a list
            // search.
            setOnItemClickListener { adapterView, view, position, id ->
                val isResult = arguments?.getBoolean(NEED_RESULT_KEY) ?: false

                // A missing NEED_RESULT_KEY becomes false, because Bundle.getBoolean returns false
                // for absent keys.
                val bundle = bundleOf(
                        "id" to dealerSuggestionAdapter.getItem(position)?.id_dealer,
                        NEED_RESULT_KEY to isResult,
                        "fromTypeSelected" to arguments?.getString(REQUEST_FORM_TYPE_KEY)
                )

                // A suggestion without a name is logged with an empty keyword.
                setSearchKeyword(dealerSuggestionAdapter.getItem(position)?.dealerName ?: "")

                // The detail screen replaces this fragment and is added to the back stack, so back
                // returns to the list.
                activity?.supportFragmentManager?.commit {
                    replace(R.id.fragmentContainer, DealerDetailFragment.newInstance(bundle), DealerDetailFragment.TAG)
                    addToBackStack(DealerDetailFragment.TAG)
                }
            }

            setAdapter(dealerSuggestionAdapter)
            // Each emission fires a successful find-dealer event and then replaces the dropdown
            // contents; a null list leaves the dropdown empty.
            viewModel.simpleDealers.observe(viewLifecycleOwner, Observer { simpleDealerModels ->
                trackFindDealerEvent(true)
                dealerSuggestionAdapter.clear()
                if (simpleDealerModels != null) {
                    dealerSuggestionAdapter.addAll(simpleDealerModels)
                }
            })

            imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Returning true marks every editor action as handled, but only IME_ACTION_SEARCH
            // triggers logging and a search.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Reads the field's current text, which may be empty; an empty query is still
                    // sent with q set to "".
                    val text = text.toString()

                    setSearchKeyword(text)

                    searchDealerByQuery(text)
                    // The dropdown is closed so it does not cover the list that the search
                    // refreshes.
                    dismissDropDown()
                }

                true
            }

            // A tap counts as a clear tap when rawX reaches the icon area: with right at 1000,
            // paddingRight at 56 and an icon 48 wide, any rawX of 896 or more clears the field.
            setOnTouchListener(View.OnTouchListener { v, event ->
                // index 2 of compoundDrawables is the right-hand (clear) icon
                if (event?.action == MotionEvent.ACTION_DOWN &&
                        event.rawX >= right - paddingRight - compoundDrawables[2].bounds.width()) {

                    setText("")
                    // Clearing the text reloads dealers near the last known location, which puts
                    // the nearby list back.
                    loadDealerByLastLocation()
                    clearFocus()
                    return@OnTouchListener true
                }
                // Other touches return false so the field keeps its normal focus, cursor and
                // typing behaviour.
                false
            })


        }.lparams(matchParent, wrapContent) {
            // Pinned to the parent top with a 12 dp margin; the progress bar and list are placed
            // below this view's id.
            topToTop = ConstraintSet.PARENT_ID
            topMargin = this@setupSearchBar.dip(12)

            leftMargin = this@setupSearchBar.dip(12)
            rightMargin = this@setupSearchBar.dip(12)
        }
    }

    /**
     * Adds the progress bar and dealer RecyclerView; ui gives the context used when a row tap
     * builds an intent for DealerActivity.
     */
    private fun _ConstraintLayout.setupDealerList(ui: AnkoContext<Fragment>) {

        progressBar {
            id = R.id.progress
            // Starts hidden and then follows loadingStateData, visible only while it is true.
            hide()

            viewModel.loadingStateData.observe(viewLifecycleOwner, Observer {
                if (it) {
                    show()
                } else {
                    hide()
                }
            })
        }.lparams(wrapContent, wrapContent) {
            // Constrained between the search bar and the parent bottom and centred horizontally,
            // so it shows in the middle of the list area.
            topToBottom = R.id.searchInput
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }

        recyclerView {
            id = R.id.dealerList
            layoutManager = LinearLayoutManager(context)

            // includeEdge = false spaces items 8 dp apart without adding space around the outer
            // edges.
            addItemDecoration(EqualSpacingItemDecoration(
                    verticalSpacing = dip(8),
                    horizontalSpacing = dip(8),
                    includeEdge = false
            ))

            // Uses the adapter created in onCreateView, the same one the favourite listener is
            // attached to.
            adapter = dealerAdapter

            // Filtered results replace all items through replaceItems.
            viewModel.filteredDealers.observe(viewLifecycleOwner, Observer {
                hideEmptyState()
                dealerAdapter.replaceItems(it)
            })

            // Each answer (nearby, search or filter, always page 0 here) replaces the rows shown.
            viewModel.dealers.observe(viewLifecycleOwner, Observer {
                dealerAdapter.clearItems()
                dealerAdapter.addItems(it)
            })

            // A failure clears the rows, so the list does not keep showing results from an earlier
            // request.
            viewModel.failureEventData.observe(viewLifecycleOwner, Observer {
                if (it) {
                    dealerAdapter.clearItems()
                }
            })

            // Taps that arrive with NO_POSITION, such as during a layout change, are ignored.
            setOnItemClickListener { recyclerView, position, view ->
                val isResult = arguments?.getBoolean(NEED_RESULT_KEY) ?: false

                if (position != RecyclerView.NO_POSITION) {
                    // Records the tapped dealer before navigating, so the isLoading observer can
                    // later return its id, name and status.
                    rsbDealerStatus = dealerAdapter.getItem(position).rsb_dealer_status
                    dealerId = dealerAdapter.getItem(position).dealer_id
                    dealerName = dealerAdapter.getItem(position).nickname

                    // Built from getDealerId(), so it carries the id just recorded from the tapped
                    // row.
                    val bundle = bundleOf(
                            "id" to getDealerId(),
                            NEED_RESULT_KEY to isResult,
                            "fromTypeSelected" to arguments?.getString(REQUEST_FORM_TYPE_KEY)
                    )

                    val i = ui.ctx.intentFor<DealerActivity>().putExtras(bundle).putExtra("detail", true)


                    // The keyword is logged only when the tapped dealer has a nickname.
                    getDealerName()?.let { setSearchKeyword(it) }
                    activity?.supportFragmentManager?.commit {
                        replace(R.id.fragmentContainer, DealerDetailFragment.newInstance(bundle), DealerDetailFragment.TAG)
                        addToBackStack(DealerDetailFragment.TAG)
                    }
                }

            }

        }.lparams(matchParent, matchConstraint) {
            // matchConstraint with top and bottom constraints makes the list fill the height from
            // 12 dp below the search bar to the parent bottom.
            topToBottom = R.id.searchInput
            topMargin = this@setupDealerList.dip(12)
            bottomToBottom = PARENT_ID
        }

    }

    /**
     * Adds two overlays: a full-size offline panel driven by noInternetEventData and a centred
     * empty-result panel driven by isEmpty.
     */
    private fun _ConstraintLayout.setupEmptyState() {
        constraintLayout {
            // Starts hidden and shows only while noInternetEventData is true.
            hide()

            viewModel.noInternetEventData.observe(viewLifecycleOwner, Observer {
                if (it) {
                    show()
                } else {
                    hide()
                }
            })

            layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
            val titleId = R.id.title
            val messageId = R.id.message

            // Image, title and message are linked top to bottom in a packed vertical chain that
            // ends at both parent edges, so the group stays centred as one block.
            val offlineImage = imageView {
                id = R.id.image
                imageResource = R.drawable.noConnection
            }.lparams(dip(160), dip(160)) {
                topToTop = PARENT_ID
                bottomToTop = titleId
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }

            textView {
                typeface = ResourcesCompat.getFont(context, R.font.regular)
                id = titleId
                textSize = 24F
                gravity = Gravity.CENTER
                text = "Oops"
                applyPrimaryTextStyle()
            }.lparams {
                // Uses the image's id, which is already set because the image was created first.
                topToBottom = offlineImage.id
                topMargin = dip(8)
                bottomToTop = messageId
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }

            textView {
                typeface = ResourcesCompat.getFont(context, R.font.regular)
                id = messageId
                textSize = 13F
                gravity = Gravity.CENTER
                text = "Tidak ada koneksi internet"
            }.lparams {
                topToBottom = titleId
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                bottomToBottom = PARENT_ID
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        }

        // Both panels are hidden at first and toggle on their own flags, so each one can be
        // visible regardless of the other.
        constraintLayout {
            hide()
            id = R.id.emptyState

            viewModel.isEmpty.observe(viewLifecycleOwner, Observer { itempty ->
                if (itempty) {
                    show()
                } else {
                    hide()
                }
            })

            imageView {
                id = R.id.emptyImage
                imageResource = R.drawable.emptyImage
            }.lparams(dimen(R.dimen.emptyImageSize), dimen(R.dimen.emptyImageSize)) {
                // Horizontal constraints only; its vertical position comes from the top of this
                // wrap-content panel.
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

            }

            textView {
                typeface = ResourcesCompat.getFont(context, R.font.regular)
                id = R.id.emptyText
                applyPrimaryTextStyle()
                textSize = 14F
                gravity = Gravity.CENTER
                text = "Dealer tidak ditemukan"
                textColorResource = R.color.emptyText
            }.lparams(matchConstraint, wrapContent) {
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                // findViewById finds the image because it was added to this panel just before the
                // text.
                topToBottom = findViewById<ImageView>(R.id.emptyImage).id
                topMargin = dip(12)
            }
        }.lparams(matchConstraint, wrapContent) {
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        }
    }

    /**
     * These accessors read and write the dealer fields that row taps fill and the isLoading
     * observer returns as the result.
     */
    fun getDealerId(): Int? {
        return dealerId

    }

    fun getDealerName(): String? {
        return dealerName

    }

    fun getRsbDealerStatus(): Boolean? {
        return rsbDealerStatus

    }

    fun setDealerId(id: Int?) {

        dealerId = id

    }

    fun setDealerName(name: String?) {

        dealerName = name

    }

    fun setRsbDealerStatus(status: Boolean?) {

        rsbDealerStatus = status

    }

    /**
     * Swaps the list for the map fragment with the same arguments and adds the change to the back
     * stack; commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    fun openDealerListPage() {
        requireActivity()
                .supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, FindDealerMapFragment.newInstance(arguments))
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    /**
     * Logs a find-dealer view in list mode; called with true on each suggestion update and with
     * false on each failure event.
     */
    private fun trackFindDealerEvent(success : Boolean){
        setMoengageLogEvent("Find Dealer") {
            add("current_page" to "Find Dealer")
            add("type_view" to "list")
            add("success_status" to success)
        }
    }

    /**
     * Only a RESULT_OK reply to LOCATION_PERMISSION_REQUEST_CODE is handled, by passing its data
     * on as this activity's result; any other reply is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                returnResultAndFinish(data)
            }
        }
    }

    /**
     * Clearing the menu first keeps the three items from being added twice when the menu is
     * created again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        menu.add("Legenda").apply {
            setIcon(R.drawable.legendIcon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { menuItem ->
                val dialog = LegendaDialog()
                // The dialog is shown only when fragmentManager is not null.
                fragmentManager?.let { dialog.show(it, "legenda") }
                true
            }
        }
        menu.add("Filter").apply {
            setIcon(R.drawable.filterIconOff)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { menuItem ->
                val dialog = DialogFilterFragment()
                fragmentManager?.let { dialog.show(it, DialogFilterFragment.TAG) }
                true
            }
            // The filter icon follows filterActive. The previous menu's observer is removed first,
            // so each menu creation leaves one observer.
            viewModel.filterActive.removeObservers(viewLifecycleOwner)
            viewModel.filterActive.observe(viewLifecycleOwner, Observer { filterActive ->
                if (filterActive) {
                    setIcon(R.drawable.filterIconOn)
                } else {
                    setIcon(R.drawable.filterIconOff)
                }
            })

        }


        // Opening the map resets filterState to a new FilterDealerState, so the map starts without
        // the list's filters.
        menu.add("map").apply {

            setIcon(R.drawable.mapIcon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { menuItem ->
                viewModel.filterState = FilterDealerState()
                Timber.d("cek maps menu find dealer 1")
                openDealerListPage()
                true
            }

        }

    }

    /**
     * Order matters: dealerAdapter must exist before setupDealerList assigns it, and the search
     * bar must be added before views that constrain to R.id.searchInput.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return UI {
            constraintLayout {
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
                setupBackgroundColor()
                dealerAdapter = FindDealerAdapter(viewModel.isLoggedIn)
                setupSearchBar()
                setupDealerList(this@UI)
                setupEmptyState()
            }
        }.view
    }

    /**
     * Uses the cached last location even when it is null; loadDealerByLocation then sends null
     * coordinates.
     */
    private fun loadDealerByLastLocation() {
        SmartLocation.with(context).location()
                .lastLocation.let {
                    launch {

                        loadDealerByLocation(it?.latitude,it?.longitude)
                    }
                }
    }
    /**
     * size is passed to getDealerFilterApply and defaults to 0; every call in this fragment leaves
     * it at 0.
     */
    fun loadDealerByLocation(lat: Double?, lon: Double?, size:Int = 0) {

        launch {

            val from = arguments?.getString(REQUEST_FROM_KEY)
            val serviceID = arguments?.getString(REQUEST_SERVICE_ID_KEY)
            val testDriveType = arguments?.getString(TEST_DRIVE_TYPE_KEY)
            val facility = arguments?.getString(FACILITY_KEY)
            val unit = arguments?.getString(UNIT_KEY)
            // Bundle.getInt gives 0 when the key is absent, so carId is 0 rather than null unless
            // there are no arguments at all.
            val testDriveCarId = arguments?.getInt(TEST_DRIVE_CAR_ID_KEY)
            val filter = DealerFilter(
                    facility = facility,
                    dealerUnit = unit,
                    lat = lat,
                    lng = lon,
                    from = from,
                    serviceId = serviceID,
                    types = testDriveType,
                    carId = testDriveCarId

            )

            viewModel.getDealerFilterApply(filter, size)
            // Passes the facility and unit from the arguments to setupFilterView, in the same
            // coroutine right after the filter request.
            viewModel.setupFilterView(facility,unit)
        }
    }

    /**
     * Runs the first unfiltered load before location is known; the location loads from the
     * permission flow replace those rows when their results arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackFragmentView("page_dealer_list")

        trackPageView()

        loadDealer()

        requestLocationPermissions()

        setHasOptionsMenu(true)
        observeDealerEvents()
        observeSearchQuery()
    }

    fun trackPageView(){
        trackScreen("find_dealer", null)
    }

    /**
     * The favourite callback passes the dealer's current state: not a favourite adds it, already a
     * favourite removes it.
     */
    private fun observeDealerEvents() {
        dealerAdapter.setOnItemFavoriteListener { id, favorite ->
            val fav = DealerPostFavorite(id)
            if (!favorite) {
                launch {
                    viewModel.addFavorite(fav)
                }
            } else {
                launch {
                    viewModel.removeFavorite(fav)
                }
            }
        }
        // Any emission of isLoading, true or false, sets RESULT_OK with the stored dealer fields
        // and closes the host activity; dealer_id becomes the text "null" when no dealer was
        // picked.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            val intent = Intent()
            intent.putExtra("dealer_id", dealerId.toString())
            intent.putExtra("dealer_name", dealerName)
            intent.putExtra("rsb_dealer_status", rsbDealerStatus)
            intent.putExtra("bypassChangeForm", true)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()

        })
    }

    /**
     * Sends no coordinates; the filter holds only the argument values, and getAllDealer is used
     * instead of getDealerFilterApply.
     */
    fun loadDealer() {
        launch {
            val from = arguments?.getString(REQUEST_FROM_KEY)
            val serviceID = arguments?.getString(REQUEST_SERVICE_ID_KEY)
            val testDriveType = arguments?.getString(TEST_DRIVE_TYPE_KEY)
            val facility = arguments?.getString(FACILITY_KEY)
            val unit = arguments?.getString(UNIT_KEY)
            val testDriveCarId = arguments?.getInt(TEST_DRIVE_CAR_ID_KEY)
            val filter = DealerFilter(
                    facility = facility,
                    dealerUnit = unit,
                    from = from,
                    serviceId = serviceID,
                    types = testDriveType,
                    carId = testDriveCarId

            )

            viewModel.getAllDealer(filter)

        }
    }

    /**
     * Every failure event is logged as an unsuccessful find-dealer event, even if there were
     * earlier successes.
     */
    private fun observeSearchQuery() {
        viewModel.failureEventData.observe(viewLifecycleOwner, Observer {
            trackFindDealerEvent(false)
        })
    }

    /**
     * Asks for fine and coarse location and phone-call permissions in one request; the callbacks
     * below decide whether the screen stays open.
     */
    private fun requestLocationPermissions() {
        activity?.let {
            askPermissions(it, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CALL_PHONE
            )) {

                // The rationale dialog either continues the request through nextStep.proceed() or
                // closes the activity.
                onRequest { nextStep ->
                    Timber.d("cek permission 3")
                    requireActivity().alert {
                        message = "Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan"
                        yesButton { _ ->
                            nextStep.proceed()

                        }
                        noButton {
                            requireActivity().finish()
                        }
                    }.show()
                }

                    onCancel {
                        Timber.d("cek permission 1")
                        setMoengageLogEvent("Pop Up Tracking"){
                            add("current_page" to "FIND_DEALER")
                            add("user_access" to "GET_CURRENT_LOCATION")
                            add("show_reason" to "CONFIRM_PERMISSION_USE_LOCATION")
                        }

                    }

                    // A fresh one-time fix is started and the last known location is loaded right
                    // away; both call loadDealerByLocation, so whichever result arrives last sets
                    // the rows.
                    onFinish {
                        Timber.d("cek permission 2")
                        hideEmptyState()
                        SmartLocation.with(context).location().oneFix().start {
                            loadDealerByLocation(it.latitude, it.longitude)
                        }
                        loadDealerByLastLocation()
                    }

                    // Both the granted and denied callbacks show an alert whose OK button goes
                    // back through the activity.
                    onGranted {
                        Timber.d("cek permission 4")
                        requireActivity().alert {
                            message = "Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan"
                            okButton { dialog ->
                                dialog.dismiss()
                                activity?.onBackPressed()
                            }
                        }.show()


                    }

                    onDenied {
                        Timber.d("cek permission 5 = %s", it)

                        requireActivity().alert {
                            message = "Untuk dapat menggunakan fitur ini membutuhkan permission Location dan Call agar bisa digunakan"
                            okButton { dialog ->
                                dialog.dismiss()
                                activity?.onBackPressed()
                            }
                        }.show()
                    }
                }
            }
        }

        /**
         * Hands the given data to the activity as a RESULT_OK result and then finishes it; data
         * may be null.
         */
        private fun returnResultAndFinish(data: Intent?) {
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }


    }
