/*
 * Shows the service bookings for one status tab, where status 2 is logged as history and any other
 * value as in progress. onViewCreated registers the loading observer and then builds the list,
 * whose adapter, empty view and progress bar are filled only by view-model LiveData. onResume
 * launches the fetch, so the list reloads each time the screen comes back, for example after
 * returning from a booking's detail screen. Tapping a row opens the booking container activity
 * with that booking's id and the tab's status.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBokingContainerActivity
import kotlinx.android.synthetic.main.fragment_list_service_booking.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ListServiceBookingFragment : BaseViewModelFragment2<BookingSummary>() {

    override val viewModel: BookingSummary by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_list_service_booking, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // getInt on a null arguments bundle yields null, which is not 2, so a missing bundle
            // falls into the in-progress branch.
            if (arguments?.getInt(statusKey) == 2) {
                // Only the history tab records a page view here; both tabs send a page-title event
                // and a named event carrying the cached user id.
                trackPage("page_service_history")
                logPageTitle("Real Time Service Booking - History")
                setTdLogEvent("t107028_mymitsubishiapp_servicehistory") {
                    add("current_page" to "Service Booking - History")
                    add("user_id" to CachePrefs.userId)
                }
            } else {
                logPageTitle("Service Booking - In Progress")
                setTdLogEvent("t107033_mymitsubishiapp_sbinprogress") {
                    add("current_page" to "Service Booking - In Progress")
                    add("user_id" to CachePrefs.userId)
                }
            }
        }
    }

    /**
     * Sends the given title as the event name, with a fixed "Service Booking" page and a success
     * flag of true, whichever tab calls it.
     */
    private fun logPageTitle(title: String) {
        setMoengageLogEvent(title) {
            add("current_page" to "Service Booking")
            add("success_status" to true)
        }
    }

    override fun onAction() {
        // Opens the login deep link and then finishes the host activity, so this screen is not
        // left in the back stack.
        openUrl("sellara://login", true)
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupRecyclerView()
        trackScreen("service_booking", null)
    }

    private fun observeViewModel() {
        viewModel.loadingStateData.observe(viewLifecycleOwner, ::onProgressChanged)
    }

    private fun onProgressChanged(isLoading: Boolean) {
        if (isLoading) {
            progressBar.show()
        } else {
            progressBar.hide()
        }
    }

    private fun submitBookings(
        adapterData: ServiceBookingAdapter,
        bookings: List<SBItem>
    ) {
        adapterData.setItems(bookings)
    }

    private fun onEmptyStateChanged(isEmpty: Boolean) {
        if (isEmpty) containerEmpty.show() else containerEmpty.hide()
    }

    private fun setupRecyclerView() {
        // The default of 0 covers a missing key, so the exception is thrown only when the fragment
        // has no arguments bundle at all.
        val type = arguments?.getInt(statusKey, 0) ?: let {
            throw IllegalArgumentException("need status progress or history")
        }

        // The same status value selects the adapter's mode and is forwarded to the detail screen.
        val adapter = ServiceBookingAdapter(type)

        sb_list.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                SpacingItemDecoration(
                    requireActivity().intDpToPixels(4),
                    requireActivity().intDpToPixels(4),
                    false
                )
            )
            this.adapter = adapter
        }

        // The position is resolved against this adapter, so the tapped row's booking_id is sent
        // under "id" and the status under the detail fragment's key.
        sb_list.setOnItemClickListener { recyclerView, position, v ->
            val args = bundleOf(
                "id" to adapter.getItem(position).booking_id,
                ServiceBookingDetailFragment.getStatusKey() to type
            )

            startActivity(
                Intent(
                    requireActivity(),
                    ServiceBokingContainerActivity::class.java
                ).putExtras(args)
                    .putExtra("sbdetail", "ok")
            )
        }

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onViewCreated.
        viewModel.serviceBookings.observe(viewLifecycleOwner) { bookings ->
            submitBookings(adapter, bookings)
        }

        viewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
            onEmptyStateChanged(isEmpty)
        }
    }

    override fun onResume() {
        super.onResume()
        launch {
            // onViewCreated runs before onResume and has already thrown if arguments were null, so
            // this normally reads the same status the adapter uses.
            val status = arguments?.getInt(statusKey, 0)
            viewModel.getListServiceBooking(status)
        }
    }

    companion object {

        val statusKey = "status"

        /**
         * The bundle should hold statusKey, because setupRecyclerView throws when arguments are
         * absent.
         */
        fun newInstance(bundle: Bundle): BaseFragment {
            val fragment = ListServiceBookingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
