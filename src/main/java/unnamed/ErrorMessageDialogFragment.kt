/*
 * Shows an error message in a dialog that reuses the confirm layout. newInstance stores the
 * message in the arguments, onCreateView styles the window, and onViewCreated fills in the text.
 * Every control it wires closes the dialog.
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

class ErrorMessageDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(
            massage : String
        ) = ErrorMessageDialogFragment().apply {
            // The key "massage" must match the key read in onViewCreated; if the two differ, the
            // message view is left blank.
            arguments = bundleOf(
                "massage" to massage,
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background means only the inflated layout's own drawing shows
        // around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps outside do not close the dialog, so the user must use one of the wired controls.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three listeners only call dismiss, so the dialog reports no choice back to its
        // caller.
        requireView().findViewById<ImageView>(R.id.ivDismissDialog).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<Button>(R.id.btnYa).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })
        // The icon is replaced each time the view is created, because the shared layout is also
        // used by other dialogs.
        requireView().findViewById<ImageView>(R.id.iconImage).setImageDrawable(
            ContextCompat.getDrawable(
                view.context, R.drawable.dialog_icon
            )
        )
        // If the arguments or the key are missing, the text is set to null and the message view
        // stays empty.
        requireView().findViewById<TextView>(R.id.tvMessage).setText(arguments?.getString("massage"))
        // dialog_confirm also holds ConfirmDialogFragment's buttons.
        listOf(R.id.btn_ya, R.id.btn_no).forEach { view.findViewById<View>(it).visibility = View.GONE }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
