/*
 * Shows one status's bookings from the real-time booking view model. newInstance stores the status
 * in the arguments, onViewCreated wires the list, its row clicks and three observers, and onResume
 * asks the view model to reload that status, so the list refreshes each time the fragment resumes.
 * The rows, the empty view and the progress bar all follow view model LiveData observed with
 * viewLifecycleOwner, so the observers stop when the view is destroyed.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingDetailActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The "History" tab of the real-time booking screen: the user's finished and cancelled bookings (status 2), each
 * opening its detail as the "In Progress" tab does.
 */
class ServiceHistoryFragment : BaseVmFragment<RealtimeBookingViewModel>() {

    /**
     * Koin's viewModel() uses this fragment as the owner, so the instance lives as long as the
     * fragment and not the activity.
     */
    override val viewModel: RealtimeBookingViewModel by viewModel()

    companion object {
        private val TAG: String = ServiceHistoryFragment::class.java.simpleName
        // The fallback status both for the list and for the reload when no status was passed.
        private const val STATUS_HISTORY = 2

        fun getTag(): String = TAG

        fun newInstance(tag: String): ServiceHistoryFragment = ServiceHistoryFragment().apply {
            // The tag goes under the key TAG, the class's simple name, next to the status.
            arguments = bundleOf(TAG to tag, "status" to STATUS_HISTORY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_realtime_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument bundle and a missing status key both fall back to 2.
        val status = arguments?.getInt("status", STATUS_HISTORY) ?: STATUS_HISTORY
        val adapter = BookingAdapter(status)
        view.findViewById<RecyclerView>(R.id.sb_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }.setOnItemClickListener { _, position, _ ->
            val item = adapter.getItem(position)
            // For example, a row of type "rsb" with booking_id 15 opens the detail activity with
            // id 15 and status 2; any other type opens the servicebooking deep link with id=15.
            if (item.service_booking_type == "rsb")
                startActivity(
                    Intent(requireActivity(), RealTimeServiceBookingDetailActivity::class.java)
                        .putExtras(bundleOf("id" to item.booking_id, "status" to status))
                )
            else
                openUrl(this, "sellara://servicebooking?type=detail&id=${item.booking_id}")
        }
        viewModel.getBookingList().observe(viewLifecycleOwner) { adapter.replaceItems(it) }
        // The empty container shows whenever this flag is true, independent of the progress bar
        // below.
        viewModel.getPlateLoading().observe(viewLifecycleOwner) {
            view.findViewById<LinearLayout>(R.id.containerEmpty).visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.getLoadingStateData().observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onViewCreated reloads the list whenever the fragment
        // resumes, for example after returning from a detail screen.
        viewModel.fetchBookingList(arguments?.getInt("status", STATUS_HISTORY))
    }

    /**
     * Opens the login link and finishes the host activity, so going back does not return to this
     * screen.
     */
    override fun onAction() {
        openUrl(this, "sellara://login", true)
        activity?.finish()
    }
}
