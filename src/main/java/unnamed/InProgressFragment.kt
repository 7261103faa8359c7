/*
 * Shows the user's service bookings as a horizontal, snapping list, with a progress bar and an
 * empty placeholder, all driven by LiveData on a ContactViewModel supplied by Koin. onViewCreated
 * subscribes to loadingState, serviceBookings and isEmpty. onResume then launches
 * getListServiceBooking in the fragment's coroutine scope, and the observers pick up its results.
 * The logout dialog and onAction both end the hosting activity.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import com.solrelio.weblink.sdk.widgets.WLDialog
import id.co.sellara.mitsubishimotors.R
import kotlinx.android.synthetic.main.fragment_in_progress.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class InProgressFragment : BaseVmFragment<ContactViewModel>() {

    override val viewModel: ContactViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_in_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupProgress()
        setupServiceList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so the list is fetched again each time the fragment
        // comes back to the foreground.
        launch {
            viewModel.getListServiceBooking(1)
        }
    }

    fun setupServiceList() {
        recyclerServiceStatus.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        val serviceListAdapter = BookingListAdapter()
        recyclerServiceStatus.adapter = serviceListAdapter
        // Makes a fling settle with the nearest booking card centered instead of stopping part-way
        // between cards.
        LinearSnapHelper().attachToRecyclerView(recyclerServiceStatus)

        // Bound to viewLifecycleOwner, so the observers go away with the view; a view created
        // again later gets fresh observers instead of duplicates piling up.
        viewModel.serviceBookings.observe(viewLifecycleOwner, Observer {
            serviceListAdapter.setBookings(it)
        })

        viewModel.isEmpty.observe(viewLifecycleOwner, Observer {
            if (it) {
                emptyBooking.show()
            } else {
                emptyBooking.hide()
            }
        })
    }

    fun setupProgress() {
        viewModel.loadingState.observe(viewLifecycleOwner, Observer {
            if(it) progressBar.show() else progressBar.hide()
        })
    }

    /**
     * Builds a plain untitled Dialog from dialog_alert; each view is looked up as nullable, so a
     * missing id leaves that text unset instead of crashing.
     */
    override fun showLogoutDialog(mgs: String?) {
        WLDialog.initDialogContext(requireActivity())
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_alert)

        val mTitle: TextView? = dialog.findViewById(R.id.tv_title)
        val mText: TextView? = dialog.findViewById(R.id.tv_message)
        val mBtnClose: ImageView? = dialog.findViewById(R.id.iv_close)
        val mBtnOK: Button? = dialog.findViewById(R.id.btn_ok)

        mTitle?.text = getString(R.string.logout_dialog_title)
        mText?.text = "Sesi sudah berakhir, ${getString(R.string.logout_dialog_message)}"
        mBtnOK?.text = getString(R.string.logout_dialog_button)

        // Close and OK act the same: both dismiss the dialog and then finish the activity.
        mBtnClose?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                if (dialog != null) {
                    dialog.dismiss()
                }
                requireActivity().finish()
            }
        })

        mBtnOK?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                if (dialog != null) {
                    dialog.dismiss()
                }
                requireActivity().finish()
            }
        })
        WLDialog.showDialog(dialog)
    }


    /**
     * activity?. makes this do nothing when the fragment is detached, where requireActivity would
     * throw.
     */
    override fun onAction() {
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
