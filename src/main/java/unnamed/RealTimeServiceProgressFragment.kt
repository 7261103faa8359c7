/*
 * Shows a list of bookings for the status stored in the fragment arguments, which newInstance sets
 * to 1. Once the view exists, setupList wires the RecyclerView and its adapter, and
 * observeProgress ties a progress bar to the view model's loading LiveData. onResume then asks the
 * view model to fetch bookings, and the booking list LiveData pushes the results into the adapter.
 * Tapping a row opens either a detail activity or a deep link, depending on the booking's service
 * type.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingDetailActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class RealTimeServiceProgressFragment : BaseVmFragment<RealtimeBookingViewModel>() {
    /**
     * The Koin viewModel delegate resolves lazily, so the instance is created or looked up only on
     * the first read of viewModel.
     */
    private val viewModelLazy = viewModel<RealtimeBookingViewModel>()

    override val viewModel: RealtimeBookingViewModel get() = viewModelLazy.value

    companion object {
        private val TAG: String = RealTimeServiceProgressFragment::class.java.simpleName

        fun getFragmentTag(): String {
            return TAG
        }

        fun newInstance(tag: String): RealTimeServiceProgressFragment {
            return RealTimeServiceProgressFragment().apply {
                // The caller's tag is stored under the key returned by getFragmentTag, and the
                // status is fixed at 1. setupList and loadBookings later read that "status" key
                // back.
                arguments = bundleOf(getFragmentTag() to tag, "status" to 1)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupList and observeProgress both call requireView, so they must run here, after the
        // view exists, and not in onCreate.
        setupList()
        observeProgress()
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
        trackScreen("Real Time Service Booking - In Progress")
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched on every resume, so it also refreshes after returning from the
        // detail activity.
        loadBookings()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_realtime_progress, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_booking, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The add action only reloads the list here.
            R.id.action_add -> loadBookings()
            android.R.id.home -> activity?.onBackPressed()
        }
        // Every item, including unrecognised ids, is reported as handled.
        return true
    }

    fun observeProgress() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed, and
        // each emission looks up the progress bar again.
        getViewModel().getLoadingStateData().observe(viewLifecycleOwner) { isShowProgress ->
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
            if (isShowProgress) progressBar.show() else progressBar.hide()
        }
    }

    fun loadBookings() {
        launch {
            // The status argument is nullable: it is null when there are no arguments, and 0 when
            // the key is missing.
            getViewModel().fetchBookingList(arguments?.getInt("status", 0))
        }
    }

    fun trackScreen(screenName: String) {
        // Two fixed attributes are attached to the event alongside the screen name.
        setMoengageLogEvent(screenName) {
            add("current_page" to "Real Time Service Booking")
            add("success_status" to true)
        }
    }

    fun setupList() {
        // This falls back to 0 when arguments or the key are absent, and the same value goes to
        // the adapter and into the detail extras.
        val status = arguments?.getInt("status", 0) ?: 0
        val adapter = BookingAdapter(status)

        requireView().findViewById<RecyclerView>(R.id.sb_list).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                SpacingItemDecoration1(
                    paddingStart = requireActivity().intDpToPixels(4),
                    paddingTop = requireActivity().intDpToPixels(4),
                    false
                )
            )
            this.adapter = adapter
        }.setOnItemClickListener { _, position, _ ->
            // view booking detail
            val args = bundleOf(
                "id" to adapter.getItem(position).booking_id,
                "status" to status
            )
            // Only bookings whose type equals "rsb" open the detail activity with id and status
            // extras. All others open a deep link that carries just the booking id.
            if (adapter.getItem(position).service_booking_type == "rsb")
                startActivity(
                    Intent(requireActivity(), RealTimeServiceBookingDetailActivity::class.java)
                        .putExtras(args)
                )
            else
                openUrl(
                    this,
                    "sellara://servicebooking?type=detail&id=${adapter.getItem(position).booking_id}"
                )
        }

        // Each emission replaces the adapter's whole content.
        getViewModel().getBookingList().observe(viewLifecycleOwner) { bookings ->
            adapter.replaceItems(bookings)
        }
        getViewModel().getPlateLoading().observe(viewLifecycleOwner) {
            val cardView = requireView().findViewById<LinearLayout>(R.id.containerEmpty) as LinearLayout
            // A true value from getPlateLoading shows the empty-state container, and false hides
            // it.
            if (it) cardView.show() else cardView.hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAction() {
        // The login link is opened first, then the hosting activity is finished.
        openUrl(this, "sellara://login", true)
        activity?.finish()
    }
}
