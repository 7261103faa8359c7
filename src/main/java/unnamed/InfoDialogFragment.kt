/*
 * Shows an information dialog whose message comes from the arguments bundle filled by newInstance.
 * onCreateView makes the window background transparent, stops outside touches from closing it and
 * inflates the layout. onViewCreated then binds the message, sets the info icon and wires three
 * throttled click handlers. The close icon and the no button only dismiss, while the yes button
 * opens a fixed app link through openUrl and then dismisses.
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

class InfoDialogFragment: BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With the window drawable transparent, only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.dialog_info, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvDismissText: TextView = requireView().findViewById(R.id.tv_message)
        // A missing bundle or key yields null, which the TextView shows as empty text.
        tvDismissText.text = arguments?.getString(ARGS_MASSAGE)

        val ivDismiss: ImageView = requireView().findViewById(R.id.iv_dismiss_dialog)
        ivDismiss.setOnClickListener(object :SafeClickListener(){
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })

        val btnYes: Button =requireView().findViewById(R.id.btn_ya)
        btnYes.setOnClickListener(object :SafeClickListener(){
            override fun onThrottledClick(view: View) {
                // The labelled this calls openUrl on the fragment rather than on the anonymous
                // listener.
                this@InfoDialogFragment.openUrl("exampleapp://mvrevamp")
                dismiss()
            }
        })

        val btnNo: Button =requireView().findViewById(R.id.btn_no)
        btnNo.setOnClickListener(object :SafeClickListener(){
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })


        val imageButton: ImageView = view.findViewById(R.id.iv_icon)
        imageButton.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_info))



    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        private const val ARGS_MASSAGE = "massage"
        /**
         * The message may be null; it is stored under ARGS_MASSAGE and read back in onViewCreated.
         */
        fun newInstance(massage: String?): InfoDialogFragment {
            val instance = InfoDialogFragment()
            val arguments = bundleOf(ARGS_MASSAGE to massage)
            arguments.let { instance.arguments = it }
            return instance
        }
    }
}
