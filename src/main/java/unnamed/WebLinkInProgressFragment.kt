/*
 * Shows service bookings in a horizontal, snapping list backed by a BookingSummary view model that
 * Koin supplies. Views are wired in onViewCreated, where the loading and booking observers are
 * bound to the view lifecycle. onResume asks the view model to load bookings, and its LiveData
 * results then flow into the adapter, the empty label and the progress bar. Ending the session or
 * the action closes the host activity.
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
import com.solrelio.weblink.sdk.widgets.WLDialog
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class WebLinkInProgressFragment : BaseViewModelFragment2<BookingSummary>() {
    override val viewModel: BookingSummary by viewModel<BookingSummary>()

    /**
     * Builds an alert from dialog_alert with the session texts, hands the activity to WLDialog and
     * shows the dialog through it. Both the close icon and the button dismiss the dialog and
     * finish the activity, while setCancelable(true) lets the back key dismiss it without
     * finishing anything.
     */
    override fun showLogoutDialog(message: String?) {
        WLDialog.initDialogContext(requireActivity())
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_alert)
        dialog.findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.session_title)
        // A fixed prefix is joined in front of the session_message resource text.
        dialog.findViewById<TextView>(R.id.tv_message)?.text = "Sesi sudah berakhir, ".plus(getString(R.string.session_message))
        val tvOk = dialog.findViewById<ImageView>(R.id.iv_close)
        val btnExit = dialog.findViewById<Button>(R.id.btn_ok)
        btnExit?.text = getString(R.string.session_button)
        tvOk?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dialog?.dismiss()
                requireActivity().finish()
            }
        })
        btnExit?.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dialog?.dismiss()
                requireActivity().finish()
            }
        })
        WLDialog.showDialog(dialog)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_in_progress, container, false)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen reloads the bookings; the load runs
        // in a coroutine, so onResume returns without waiting for it.
        launch {
            viewModel.getListServiceBooking(1)
        }
    }
    
    /**
     * activity is null-checked, so a call while the fragment is detached does nothing.
     */
    override fun onAction() {
        activity?.finish()
    }
    /**
     * Both helpers call requireView, so they can only run once the view exists, which is why they
     * are called here rather than in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLoading()
        setupBookingList()
    }

    private fun setupBookingList() {
        // Lays bookings out side by side; the LinearSnapHelper below settles each scroll on the
        // item nearest the list's center.
        requireView().findViewById<RecyclerView>(R.id.rv_booking).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val adapter = WebLinkBookingListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_booking).adapter = adapter
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_booking))
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and are not
        // added twice when the view is recreated.
        viewModel.serviceBookings.observe(viewLifecycleOwner) { adapter.setBookings(it) }
        // The empty label follows only the isEmpty flag, not the size of the list passed to the
        // adapter.
        viewModel.isEmpty.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<TextView>(R.id.emptyBooking).show()
            } else {
                requireView().findViewById<TextView>(R.id.emptyBooking).hide()
            }
        }
    }
    private fun observeLoading() {
        viewModel.getLoadingStateData().observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).show()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
            }
        }
    }
}
