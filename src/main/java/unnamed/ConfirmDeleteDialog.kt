/*
 * Account-deletion confirmation dialog. It shows the message from its arguments, or a default
 * question. On "Ya" it closes, marks the shared ProfileViewModel as awaiting validation and starts
 * the delete-account request. The close icon and "Tidak" only dismiss it. Every click goes through
 * ClickThrottleListener.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ConfirmDeleteDialog : BaseDialogFragment() {

    companion object ConfirmDeleteFactory {
        /**
         * The text is stored under the key "massage", the same key onViewCreated reads; an empty
         * string makes the dialog show its default question.
         */
        fun newInstance(massage: String = ""): ConfirmDeleteDialog {
            return ConfirmDeleteDialog().apply {
                arguments = bundleOf("massage" to massage)
            }
        }
    }

    // Shared with the hosting activity
    private val viewModel: ProfileViewModel by sharedViewModel()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Ensure the dialog's window has a transparent background
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.dialog_confirm_delete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // takeIf treats a missing or empty argument the same way, so both lead to the default
        // text.
        requireView().findViewById<TextView>(R.id.tv_message).setText(arguments?.getString("massage")?.takeIf { it.isNotEmpty() } ?: "Apakah Anda yakin untuk menghapus akun Anda ?")

        val dismissDialog = requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog)
        dismissDialog.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })

        val btnYa = requireView().findViewById<Button>(R.id.btn_ya)
        btnYa.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
                // The flag is set before getRequestDeleteAccountShareVin is called, so it is
                // already true when that call runs.
                viewModel.isValidationPending = true
                viewModel.getRequestDeleteAccountShareVin()
            }
        })

        val btnNo = requireView().findViewById<Button>(R.id.btn_no)
        btnNo.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })

        // The visibility and labels of both buttons are set here in code, after the layout has
        // been inflated.
        requireView().findViewById<Button>(R.id.btn_no).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_ya).text = "Ya"
        requireView().findViewById<Button>(R.id.btn_no).text = "Tidak"

        requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(
            ContextCompat.getDrawable(
                view.context,
                R.drawable.ic_confirm_delete
            )
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
