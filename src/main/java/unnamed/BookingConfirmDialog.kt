/*
 * Shows a confirmation dialog for a booking that the shared RealtimeBookingViewModel already holds
 * as pending. The dismiss icon and the No button only close it. Yes sends the pending post and its
 * pending id through updatePostBookingNow, then closes. Tapping outside the dialog does not cancel
 * it.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BookingConfirmDialog : BaseDialogFragment() {

    /**
     * Koin scopes this to the host activity, so the pending post and id read here are the ones set
     * elsewhere on that activity's instance.
     */
    private val viewModel: RealtimeBookingViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Clears the window background so only the inflated layout's own shape shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.dialog_booking_confirm, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).apply {
            setOnClickListener(object: SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    dismiss()
                }
            })
        }

        requireView().findViewById<Button>(R.id.btn_ya).apply {
            setOnClickListener(object: SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    // With no pending post nothing is sent, yet the dialog still closes; a missing
                    // id is sent as an empty string.
                    viewModel.pendingCreateBookingPost?.let { post ->
                        viewModel.updatePostBookingNow(post, viewModel.pendingBookingId ?: "")
                    }
                    dismiss()
                }
            })
        }

        requireView().findViewById<Button>(R.id.btn_no).apply {
            setOnClickListener(object: SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    dismiss()
                }
            })
        }
    }
    companion object {
        fun newInstance(bundle: Bundle): BookingConfirmDialog {
            return BookingConfirmDialog().apply {
                arguments = bundle
            }
        }
    }
}
