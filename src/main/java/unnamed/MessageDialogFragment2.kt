/*
 * Shows a single-message dialog whose text comes from the fragment arguments written by
 * newInstance; the close icon and both buttons only dismiss it. The window background is made
 * transparent, and touching outside the dialog does not cancel it. The no button and the secondary
 * message are hidden, leaving one confirm button.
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
import androidx.core.view.isVisible

class MessageDialogFragment2 : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both dialog calls are null-safe; if there is no dialog, they are skipped.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(
            R.layout.dialog_message,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(
            R.id.iv_dismiss_dialog
        ).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(
            R.id.btn_ya
        ).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(
            R.id.btn_no
        ).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        // If the fragment was not created through newInstance, the argument is missing and the
        // message is blank.
        requireView().findViewById<TextView>(
            R.id.tv_message
        ).text = arguments?.getString(MESSAGE)

        // Only the yes button stays visible, and it dismisses just like the close icon.
        requireView().findViewById<Button>(R.id.btn_no).isVisible =
            false
        requireView().findViewById<ImageView>(
            R.id.iv_dialog_icon
        ).setImageDrawable(
            ContextCompat.getDrawable(view.context, R.drawable.ic_dialog_message)
        )
        requireView().findViewById<TextView>(
            R.id.tv_message
        ).isVisible =
            true
        requireView().findViewById<TextView>(
            R.id.tv_secondary_message
        ).isVisible =
            false
    }

    companion object {

        /**
         * Bundle key for the message; newInstance writes it and onViewCreated reads it, so both
         * must use this constant.
         */
        private const val MESSAGE: String = "massage"

        fun newInstance(massage: String): MessageDialogFragment2 = MessageDialogFragment2().apply {
            arguments = bundleOf(MESSAGE to massage)
        }
    }
}
