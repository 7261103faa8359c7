/*
 * Shows the vehicle list from a VehicleViewModel scoped to the host activity, so other screens in
 * that activity share the same data. onViewCreated wires the RecyclerView, progress bar and add
 * button, and every observer is tied to viewLifecycleOwner so it stops when the view is destroyed.
 * The list is loaded in each onResume and again from the refresh menu action; both only call
 * loadVehicle and let the LiveData observers update the adapter, the empty container and the
 * spinner. Tapping a row opens the detail screen with that vehicle's vehicle_id.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailBackUpActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleAddActivity
import kotlinx.coroutines.launch

class VehicleListFragment : BaseVmFragment<VehicleViewModel>() {

    // view model shared with the host activity
    override val viewModel: VehicleViewModel by lazyViewModel {
        ViewModelOwner.from(requireActivity(), requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragmentVehicleList, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackScreenComponent("page_vehicle_list")

        // These helpers call requireView(), so they must run here, after the view exists, and not
        // in onCreateView.
        setupRecyclerView()
        observeProgress()
        setupAddButton()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so coming back from VehicleAddActivity or the detail
        // screen triggers a fresh load.
        launch {
            viewModel.loadVehicle()
        }
    }

    private fun setupRecyclerView() {

        // One adapter instance is captured by the click listener and the vehicles observer below,
        // so the clicked position indexes the list that was last passed to setVehicles.
        val adapter = VehicleAdapter2()

        requireView()
            .findViewById<RecyclerView>(R.id.vehicleList)
            .apply {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(
                    EqualSpacingItemDecoration(
                        verticalSpacing = requireActivity()
                            .dpipx(4),
                        horizontalSpacing = requireActivity()
                            .dpipx(4)
                    )
                )
                this.adapter = adapter

            }

        requireView()
            .findViewById<RecyclerView>(R.id.vehicleList).setOnItemClickListener { _, position, _ ->
                startActivity<VehicleDetailBackUpActivity>(
                    "vehicle_id" to adapter.getVehicle(position).vehicle_id
                )

            }
        // Each vehicles emission logs a success event and replaces the adapter's data; a recreated
        // view re-observes and receives the latest value again.
        viewModel
            .vehicles
            .observe(viewLifecycleOwner) {
                logVehicleListView(true)

                adapter.setVehicles(it)
            }

        // The loading value drives the empty-state container: true shows containerEmpty, false
        // hides it.
        viewModel.loading.observe(viewLifecycleOwner){
            onEmptyStateChanged(it)
        }

        // Only true emissions of isLoading() log the list view, with success_status false; false
        // emissions do nothing.
        viewModel.isLoading().observe(viewLifecycleOwner) {
            if(it) {
                logVehicleListView(false)
            }
        }

            }

    private fun observeProgress() {
        viewModel.progress().observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                requireView()
                    .findViewById<ProgressBar>(R.id.progressBar).show()

            } else {
                requireView()
                    .findViewById<ProgressBar>(R.id.progressBar).hide()
            }
        }
    }

    /**
     * Opens the login deep link, then finishes the host activity.
     */
    override fun onAction() {
        openUrl(url = "sellara://login")
        activity?.finish()
    }

    private fun setupAddButton() {
        requireView()
            .findViewById<ImageView>(R.id.vehicleAdd)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(view: View) {

                    startActivity<VehicleAddActivity>()
                }
            })
    }

    private fun onEmptyStateChanged(isLoading: Boolean) {
        if (isLoading) {
            requireView()
                .findViewById<LinearLayout>(R.id.containerEmpty)
                .show()
        } else {
            requireView()
                .findViewById<LinearLayout>(R.id.containerEmpty)
                .hide()
        }
    }


    private fun logVehicleListView(success: Boolean) {

        // The event name and current_page are fixed strings; only success_status differs between
        // the two callers above.
        setMoengageLogEvent("My Vechicle") {
            add("current_page" to "My Vehicle")
            add("success_status" to success)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The item has only the title refresh and no id, so its own listener handles the click;
        // returning true consumes it.
        menu.add("refresh").apply {
            setIcon(R.drawable.refreshIcon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                launch {
                    launch { viewModel.loadVehicle()
                    }
                }
                true
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The bundle is stored as arguments unchanged; null leaves the fragment without arguments.
         */
        fun newInstance(bundle: Bundle? = null): BaseFragment = VehicleListFragment().apply {
            arguments = bundle
        }

        /**
         * Fixed to the fully qualified class name, so every instance shares the same tag.
         */
        val tag: String
            get() = VehicleListFragment::class.java.name

    }

}
