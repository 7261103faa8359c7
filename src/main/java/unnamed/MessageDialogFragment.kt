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

class MessageDialogFragment : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Touches outside the dialog are ignored, so the user has to pick one of its actions.
        dialog?.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.fragment_dialog_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btn_ya).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                NavigationHelper.openUrl(
                    this@MessageDialogFragment,
                    "sellara://vehiclesharing"
                )

                dismiss()

                // Order matters: the link is opened, then the dialog dismissed, and the host is
                // finished last; activity is null once the fragment is detached, and then finish
                // is skipped.
                activity?.let {
                    it.finish()
                }
            }
        })

        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        // Puts the anim_loading drawable into the progress image, loaded with the view's context.
        requireView().findViewById<ImageView>(R.id.imgDialogProgress)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    view.context, R.drawable.anim_loading
                )
            )

        // A missing argument or key gives null, which leaves the text view blank.
        requireView().findViewById<TextView>(R.id.tvMessage).text = arguments?.getString("massage")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object MessageDialogFactory {
        fun newInstance(message: String) = MessageDialogFragment().apply {
            arguments = bundleOf(
                "massage" to message
            )
        }
    }
}
