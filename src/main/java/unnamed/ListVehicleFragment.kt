/*
 * Shows a paged, searchable vehicle list that can switch between a two-column grid and a
 * single-column list, and opens the add, batch input, filter, sort and guide screens. Resume,
 * search and pull-to-refresh set the view model's page to 0 and call loadVehicleWithParams with a
 * page size of 10. The endless scroll wrapper raises the page by one and loads again. The view
 * model is shared with the hosting activity, so the paging state and the filter values passed to
 * each load are kept there and not in the fragment. Results come back through observers that
 * replace the adapters' contents on page 0 and append to them on any later page.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleAddActivity
import kotlinx.coroutines.launch

class ListVehicleFragment : BaseViewModelFragment2<VehicleViewModel>() {

    companion object {
        /**
         * Holds the fully qualified class name, which getTag returns unchanged.
         */
        val TAG: String = ListVehicleFragment::class.java.name
        fun getTag(): String {
            return TAG
        }

        /**
         * The bundle is attached as given and may be null.
         */
        fun newInstance(args: Bundle? = null): BaseFragment {
            val fragment = ListVehicleFragment()
            fragment.arguments = args
            return fragment

        }
    }

    // The view model is scoped to the hosting activity
    override val viewModel: VehicleViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy has no locking, so the first access is meant to happen on the main thread.
        // requireActivity throws if the fragment is not attached at that point.
        resolveViewModel(
            null,
            null,
            { ViewModelOwner.from(requireActivity(), requireActivity()) },
            VehicleViewModel::class,
            null
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragmentListVehicle,container,false)
    }

    /**
     * Reloads from page 0 on every resume, so the list is rebuilt after returning from the add or
     * detail screens. setCurrentPage runs before the call reads currentPage, so the load always
     * asks for page 0. The third argument is the stored loadVehicleMitsId, not the search box
     * text.
     */
    override fun onResume() {
        super.onResume()
        launch {
            viewModel.setCurrentPage(0)
            with(viewModel) {
                loadVehicleWithParams(
                    loadVehicleName,
                    loadVehicleVIN,
                    loadVehicleMitsId,
                    10,
                    currentPage = currentPage,
                    brandId = brandId,
                    carId = carId,
                    inspectionId = inspectionId,
                    ownerId = ownerId
                )
            }
        }
    }

    /**
     * Each setup call finds its views through requireView, so the calls only work from here on,
     * after onCreateView has returned the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackPageView("page_vehicle_list")
        setupRecyclerView()
        observeLoading()
        evenClick()
        setupSortingButton()
        setupExtras()
    }

    fun setupSortingButton() {
        requireView().findViewById<Button>(R.id.btnSorting).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                SortDialog.showDialog(parentFragmentManager)
            }

        })
    }

    fun setupExtras() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wires every click and action listener except sorting and the layout toggle.
     */
    fun evenClick() {
        // The menu state is a local captured by the listener below, so it starts as false again
        // each time the view is rebuilt.
        var isAddMenuShown = false
        requireView().findViewById<ImageView>(R.id.vehicle_add).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // Flips the state on each tap. When it was shown, the menu is hidden and the
                // closed icon is set. When it was hidden, the menu is shown and the open icon is
                // set. The if-expression's result becomes the new state.
                isAddMenuShown = (
                        if (isAddMenuShown) {
                            requireView().findViewById<ConstraintLayout>(R.id.layoutAddMenu).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.vehicle_add).setImageResource(R.drawable.icAddMenuClosed)
                            false
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.layoutAddMenu).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.vehicle_add).setImageResource(R.drawable.icAddMenuOpen)
                            true
                        }
                        )
            }

        })
        requireView().findViewById<Button>(R.id.btnBatchInput).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                BatchInputDialog().show(parentFragmentManager, "batch dialog")
            }

        })

        requireView().findViewById<Button>(R.id.tv_add_vehicle).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // Passes an empty vararg, so the add screen starts without extras.
                startActivity(requireActivity().createIntentActivity(VehicleAddActivity::class.java, *arrayOf()))
            }

        })

        requireView().findViewById<ConstraintLayout>(R.id.clBtnGuide).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                TermsBottomSheetFragment.newInstance().show(parentFragmentManager, "webview")
            }

        })

        requireView().findViewById<Button>(R.id.btnFilter).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                FilterDialog().show(parentFragmentManager, "filter dialog")
            }

        })

        requireView().findViewById<AppCompatEditText>(R.id.etSearch).setOnEditorActionListener { _, actionId, _ ->
            onSearchEditorAction(actionId)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            onRefreshVehicles()
        }
    }

    /**
     * Returns true only for the IME search action, which consumes the key. Any other action
     * returns false and is left to the default handling.
     */
    private fun onSearchEditorAction(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The page is reset before the coroutine starts, so currentPage is 0 when the call
            // reads it. The search text takes the third slot, where the other loads pass
            // loadVehicleMitsId, and it is read when the coroutine runs.
            viewModel.setCurrentPage(0)
            launch {
                viewModel.run {
                    loadVehicleWithParams(
                        loadVehicleName,
                        loadVehicleVIN,
                        requireView().findViewById<AppCompatEditText>(R.id.etSearch).text.toString(),
                        10,
                        currentPage = currentPage,
                        brandId = brandId,
                        carId = carId,
                        inspectionId = inspectionId,
                        ownerId = ownerId
                    )

                }
            }
            return true
        }
        return false
    }

    private fun onRefreshVehicles() {
        // Sets the spinner by hand. onVehicleListChanged turns it off when the next list arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        viewModel.setCurrentPage(0)
        launch {

            viewModel.run {
                loadVehicleWithParams(
                    loadVehicleName,
                    loadVehicleVIN,
                    loadVehicleMitsId,
                    10,
                    currentPage = currentPage,
                    brandId = brandId,
                    carId = carId,
                    inspectionId = inspectionId,
                    ownerId = ownerId
                )
            }

        }
    }

    /**
     * Creates the two adapters once per view and keeps them for the whole view. Both adapters get
     * every data update, so switching layouts shows the current items without a reload.
     */
    fun setupRecyclerView() {
        val adapterVehicle = VehicleAdapter()
        val adapterVehicleGrid = VehicleListAdapter()
        requireView().findViewById<RecyclerView>(R.id.vehicle_list).apply {
            // The 8dp decoration is added only once and stays on the RecyclerView across later
            // layout and adapter swaps.
            addItemDecoration(
                EqualSpacingItemDecoration(
                    horizontalSpacing = requireActivity().intDpToPixels(8),
                    verticalSpacing = requireActivity().intDpToPixels(8)
                )
            )
            layoutManager = GridLayoutManager(context, 2)
            this.adapter = adapterVehicleGrid
        }

        // Starts true to match the grid manager and grid adapter set just above.
        var isGridMode = true

        requireView().findViewById<Button>(R.id.btnAppearance).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // Each tap swaps the icon, the layout manager and the adapter together. From grid
                // mode the tap sets a LinearLayoutManager with adapterVehicle and stores false.
                // From list mode the tap restores a two-column grid with adapterVehicleGrid and
                // stores true.
                isGridMode = if (isGridMode) {
                    requireView().findViewById<Button>(R.id.btnAppearance)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            AppCompatResources.getDrawable(requireContext(), R.drawable.icListMode),
                            null, null, null)
                    requireView().findViewById<RecyclerView>(R.id.vehicle_list).apply {
                        layoutManager = LinearLayoutManager(context)
                        this.adapter = adapterVehicle
                    }
                    false
                }
                else{
                    requireView().findViewById<Button>(R.id.btnAppearance)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            AppCompatResources.getDrawable(requireContext(), R.drawable.icGridMode),
                            null,null,null)
                    requireView().findViewById<RecyclerView>(R.id.vehicle_list).apply {
                        layoutManager = GridLayoutManager(context, 2)
                        this.adapter = adapterVehicleGrid
                    }
                    true
                }

            }

        })

        // Looks up the tapped item in adapterVehicle and ignores a negative position. Taps in grid
        // mode are handled by the grid adapter's own listener below.
        requireView().findViewById<RecyclerView>(R.id.vehicle_list).setOnItemClickListener { _, position, _ ->
            if (position >= 0) {
                startActivity(
                    requireActivity().createIntentActivity(VehicleDetailActivity::class.java).putExtra(
                        "vehicle_id",
                        adapterVehicle.getItem(position).id
                    )
                )
            }
        }

        // Sends the tapped item's id to the detail screen under "vehicle_id", the same key used in
        // list mode.
        adapterVehicleGrid.setOnItemClickListener { item ->
            startActivity(
                requireActivity().createIntentActivity(VehicleDetailActivity::class.java).putExtra(
                    "vehicle_id",
                    item.id
                )
            )
        }

        // The three observers are bound to the view's lifecycle and are registered once per
        // view creation.
        viewModel.vehicles.observe(viewLifecycleOwner) { onVehicleListChanged(adapterVehicle, adapterVehicleGrid, it) }
        viewModel.loading.observe(viewLifecycleOwner) { onEmptyStateChanged(it) }
        viewModel.failureEventData.observe(viewLifecycleOwner) { onLoadingFinished(it) }
    }
    
    /**
     * Every emission clears the swipe spinner and logs a success event. With an empty result on
     * page 0, the empty layout replaces the list. With an empty result on a later page, the list
     * stays visible and the scroll listeners are removed, which stops paging. For example: page 0
     * returns 10 items, which replace the contents; scrolling loads page 1, whose 10 items are
     * appended for 20 in total; an empty page 2 then ends paging.
     */
    private fun onVehicleListChanged(
        adapterVehicle: VehicleAdapter,
        adapterVehicleGrid: VehicleListAdapter, data: List<VehicleModel.Data>?
    ) {
        trackSuccessEvent(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        
        if (data.isNullOrEmpty()) {
            val rvVehicle = requireView().findViewById<RecyclerView>(R.id.vehicle_list)
            val notFoundLayout = requireView().findViewById<LinearLayout>(R.id.containerEmpty)
            
            if (viewModel.currentPage == 0) {
                notFoundLayout.show()
                rvVehicle.makeInvisible()
            } else {
                rvVehicle.show()
                notFoundLayout.makeInvisible()
                // With no scroll listener, no further page is requested until a non-empty result
                // attaches a new one.
                rvVehicle.clearOnScrollListeners()
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.vehicle_list).show()
            requireView().findViewById<LinearLayout>(R.id.containerEmpty).makeInvisible()
            
            // Page 0 means a fresh load from resume, search or refresh, so the old items are
            // discarded. Any later page is appended.
            if (viewModel.currentPage == 0) {
                adapterVehicle.replaceItems(data)
                adapterVehicleGrid.setVehicles(data)
            } else {
                adapterVehicle.addItems(data)
                adapterVehicleGrid.addVehicles(data)
            }
            // Attaches the scroll listener again after each non-empty page. setEndlessScrollView
            // clears the old one first, so only one is ever active.
            setEndlessScrollView()
        }
    }
    
    private fun onEmptyStateChanged(show: Boolean) {
        val notFoundLayout = requireView().findViewById<LinearLayout>(R.id.containerEmpty)
        // The layout is shown when true is emitted and hidden when false is emitted.
        if (show) notFoundLayout.show() else notFoundLayout.hide()
    }

    fun observeLoading() {
        viewModel.loadingStateData.observe(viewLifecycleOwner) {
            onProgressVisibilityChanged(it)
        }
    }

    /**
     * The wrapper's callback advances the page and loads the next 10 items with the same filter
     * values.
     */
    fun setEndlessScrollView() {
        val wrapper = EndlessScrollWrapper {
            launch {
                // The page is raised before the load reads currentPage, so after page 0 the call
                // asks for page 1.
                viewModel.setCurrentPage(
                    viewModel.currentPage + 1
                )

                with(viewModel) {
                    loadVehicleWithParams(
                        loadVehicleName,
                        loadVehicleVIN,
                        loadVehicleMitsId,
                        10,
                        currentPage = currentPage,
                        brandId = brandId,
                        carId = carId,
                        inspectionId = inspectionId,
                        ownerId = ownerId
                    )
                }
            }
        }
        // Clearing before adding keeps a single listener, so one scroll cannot trigger more than
        // one page load.
        requireView().findViewById<RecyclerView>(R.id.vehicle_list).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.vehicle_list).addOnScrollListener(wrapper)
    }

    /**
     * Logs the event with a fixed page name and the given success flag.
     */
    fun trackSuccessEvent(success: Boolean) {
        setMoengageLogEvent("My Vehicle Revamp") {
            add("current_page" to "My Vehicle Revamp")
            add("success_status" to success)
        }
    }

    /**
     * Logs a false success status each time the failure stream emits true. A false emission does
     * nothing.
     */
    private fun onLoadingFinished(success: Boolean) {

        if (success) {
            trackSuccessEvent(false)
        }
    }

    private fun onProgressVisibilityChanged(state: Boolean) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        // The progress bar follows the loading state: shown while it is true and hidden while it
        // is false.
        if (state) progressBar.show() else progressBar.hide()
    }

    /**
     * Registered in a property initializer so the launcher exists before the fragment is created,
     * which the Activity Result API requires.
     */
    private val activityResultContract: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onActivityResult(it)
        }

    /**
     * Opens the login link and then finishes the host activity. If the fragment is no longer
     * attached, the safe call skips finishing.
     */
    override fun onAction() {
        openUrl("exampleapp://login")
        activity?.finish()
    }

    private fun onActivityResult(result: ActivityResult) {
        // Only RESULT_OK results with an "id" extra are read. For those, the "sortingType" extra
        // is logged, and every other result is ignored.
        if (result.resultCode == Activity.RESULT_OK) {

            if (result.data != null && result.data?.getStringExtra("id") != null) {
                val sortingType = result.data!!.getStringExtra("sortingType")
                Logger.log( "cek sorting = $sortingType")
            }
        }
    }
}
