/*
 * Shows a fixed message about accepting terms, reusing the confirmation dialog layout. Touching
 * outside does not cancel the dialog. The view is reduced to an icon, the message and a single
 * button, and every clickable control only dismisses the dialog.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import org.sufficientlysecure.htmltextview.HtmlTextView

class TermsDialogFragment : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The window gets a transparent background, so only what the inflated layout draws is
        // visible. A null dialog skips both settings.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.dialogConfirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The dismiss icon, btnYa and btnNo all do the same thing when clicked: they close the
        // dialog.
        requireView().findViewById<ImageView>(R.id.ivDismissDialog)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    dismiss()
                }
            })

        requireView().findViewById<Button>(R.id.btnYa)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    dismiss()
                }
            })

        requireView().findViewById<Button>(R.id.btnNo)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    dismiss()
                }
            })

        // This hides the title, the content block and the second button, and shows btnYa as the
        // only action.
        requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.clContent).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnNo).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnYa).visibility = View.VISIBLE
        // dialog_confirmation also holds the confirmation and survey dialogs' buttons.
        listOf(R.id.btn_ya, R.id.btn_no, R.id.follow_survey).forEach { view.findViewById<View>(it).visibility = View.GONE }
        // The message is a fixed string. It is not read from the arguments.
        requireView().findViewById<HtmlTextView>(R.id.tvMessage)
            .setText("Anda Harus Menyetujui syarat dan ketentuan")
        requireView().findViewById<ImageView>(R.id.ivIcon).run {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dialogIcon))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * newInstance attaches the bundle as the fragment's arguments. Nothing in this class reads
         * them.
         */
        fun newInstance(bundle: Bundle): TermsDialogFragment {
            return TermsDialogFragment().apply {
                arguments = bundle
            }
        }
    }
}
