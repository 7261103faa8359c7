/*
 * Shows the user's service bookings as a horizontal, snapping card list, with a progress bar and
 * an empty-state label driven by the view model. onViewCreated registers the observers on the view
 * lifecycle, and each onResume asks the view model to reload the list, so every result reaches
 * views that already exist. showLogoutDialog builds an expired-session dialog whose two buttons
 * both close the host activity.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.solrelio.weblink.sdk.widgets.WLDialog
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class HistoryFragment : BaseViewModelFragment2<BookingSummary>() {
    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is not attached here because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers must be registered before onResume triggers the load, so the first loading and
        // list updates are not missed.
        observeProgress()
        setupBookingList()
    }

    // Lazily bind the view model
    override val viewModel: BookingSummary by viewModel()


    override fun onResume() {
        super.onResume()
        launch {
            // The reload runs on every resume, not only on first creation, so returning to the
            // screen refreshes the list; the argument 2 is passed through unchanged.
            getViewModel().getListServiceBooking(2)
        }
    }

    private fun setupBookingList() {
        //setup recyclerview
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvBooking)
        // The adapter is created for each new view, and the observer below is the only thing that
        // fills it.
        val bookingAdapterList = BookingListAdapter()
        recyclerView.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = bookingAdapterList

        // LinearSnapHelper settles a scroll so one card lines up with the centre instead of
        // stopping between cards.
        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        // Observe the list and Update recyclerView
        getViewModel().serviceBookings.observe(viewLifecycleOwner) { list ->
            bookingAdapterList.setBookings(list)
        }

        // The label is looked up again on each emission, and show and hide toggle it to match the
        // empty flag.
        getViewModel().isEmpty.observe(viewLifecycleOwner) { emptyData ->
            if (emptyData) {
                requireView().findViewById<TextView>(R.id.emptyBooking).show()
            } else {
                requireView().findViewById<TextView>(R.id.emptyBooking).hide()
            }
        }
    }

    private fun observeProgress() {
        // The progress bar tracks the loading flag, becoming visible while true and hidden once
        // false.
        getViewModel().loadingStateData.observe(viewLifecycleOwner) { progress ->
            if (progress) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).show()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
            }
        }
    }

    /**
     * Builds a title-less, cancelable dialog from dialog_logout, fills its title, message and
     * button text, and passes it to WLDialog after giving WLDialog the activity.
     */
    override fun showLogoutDialog(message: String?) {
        WLDialog.initDialogContext(requireActivity())
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_logout)
        val closeIcon = dialog.findViewById<ImageView>(R.id.ivClose)
        val okButton = dialog.findViewById<Button>(R.id.btnOk)
        dialog.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.logout_dialog_title)
        // A fixed literal is prepended to the localized message, so only its second half comes
        // from resources.
        dialog.findViewById<TextView>(R.id.tvMessage)?.text = "Sesi sudah berakhir, "+ getString(R.string.logout_dialog_message)
        okButton?.text = getString(R.string.logout_dialog_button)
        // Close and OK both dismiss the dialog and finish the activity; the throttled listener
        // limits rapid repeated taps.
        closeIcon?.setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                dialog.dismiss()
                requireActivity().finish()
            }
        })
        okButton?.setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                dialog.dismiss()
                requireActivity().finish()
            }
        })
        WLDialog.showDialog(dialog)
    }

    /**
     * Finishes the host activity if the fragment is still attached, otherwise does nothing.
     */
    override fun onAction() {
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
