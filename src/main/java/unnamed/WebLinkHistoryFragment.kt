/*
 * Shows a horizontal, snapping list of service bookings from ContactViewModel, with empty and
 * loading indicators driven by its LiveData. onViewCreated wires the observers once the view
 * exists, and onResume asks the view model to reload bookings each time the screen resumes.
 * showLogoutDialog shows a session-ended dialog whose icon and button both dismiss it and finish
 * the activity. onAction also finishes the activity.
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
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import com.solrelio.weblink.sdk.widgets.WLDialog
import kotlinx.android.synthetic.main.fragment_history_2.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class WebLinkHistoryFragment : BaseVmFragment<ContactViewModel>() {

    /**
     * Koin resolves this lazily, so the view model is created on first access.
     */
    override val viewModel: ContactViewModel by viewModel()

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_history_2, container, false)
    }

    override fun onAction() {
        activity?.finish()
    }

    override fun showLogoutDialog(launcher: String?) {
        WLDialog.initDialogContext(requireActivity())
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press dismisses the dialog but leaves the activity running, unlike the two close
        // controls.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_sukses)
        val dialogTitle = dialog.findViewById<TextView>(R.id.tv_sukses_title)
        dialogTitle?.text = getString(R.string.dialog_default_title)
        val dialogMessage = dialog.findViewById<TextView>(R.id.tv_sukses_message)
        dialogMessage?.text = "Sesi sudah berakhir, " + getString(R.string.permintaan_maaf)
        val dialogCloseButton = dialog.findViewById<ImageView>(R.id.iv_close)
        val dialogButton = dialog.findViewById<Button>(R.id.btn_sukses_dialog)
        dialogButton?.text = getString(R.string.tutup)
        dialogCloseButton?.setOnClickListener(CloseIconClickListener(dialog, this))
        dialogButton?.setOnClickListener(CloseButtonClickListener(dialog, this))
        WLDialog.showDialog(dialog)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so bookings are fetched again whenever the screen returns to
        // the foreground.
        launch {
            viewModel.getListServiceBooking(2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeLoading()
        setupBookingList()
    }

    // region Setup
    private fun setupBookingList() {
        // The synthetic view lookup works only after onCreateView, which is why setup runs from
        // onViewCreated.
        val recyclerView = booking_rv

        recyclerView.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        val bookingAdapter = WebLinkBookingListAdapter()
        recyclerView.adapter = bookingAdapter

        // After a scroll or fling, the item nearest the center snaps into place.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so view
        // recreation does not stack duplicate observers.
        viewModel.serviceBookings.observe(viewLifecycleOwner) {
            bookingAdapter.setBookings(it)
        }
        viewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
            if (isEmpty) {
                emptyBooking.show()
            } else {
                emptyBooking.hide()
            }
        }
    }

    private fun observeLoading() {
        viewModel.loadingStateData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                progressBar.show()
            } else {
                progressBar.hide()
            }
        }
    }
}
