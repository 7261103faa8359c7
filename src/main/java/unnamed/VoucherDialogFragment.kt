/*
 * Displays a voucher in a dialog built from its arguments: code and title as plain text,
 * description as HTML, with the code area copying the code to the clipboard. Every way out,
 * whether the close icon, either button or any other dismissal, ends in restartBookingScreen. That
 * method finishes the host activity and reopens RealTimeServiceBookingActivity as the only
 * activity of a new task. bookingRestarted keeps that restart to one run per dialog instance.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingActivity
import org.sufficientlysecure.htmltextview.HtmlTextView

class VoucherDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * Expected keys are codeVoucher, titleVoucher and DesVoucher, matched case-sensitively;
         * any of them may be absent.
         */
        fun newInstance(bundle: Bundle): VoucherDialogFragment {
            val voucher = VoucherDialogFragment()
            voucher.arguments = bundle
            return voucher
        }
    }

    /**
     * Clicking a button calls dismiss, which leads to onDismiss, and then calls
     * restartBookingScreen itself; this flag lets only the first of those calls restart.
     */
    private var bookingRestarted = false

    private fun restartBookingScreen() {
        if (bookingRestarted) return
        bookingRestarted = true
        val host = requireActivity()
        // NEW_TASK with CLEAR_TASK clears the existing task before the booking screen starts, so
        // nothing remains beneath it on back.
        host.finish()
        host.startActivity(Intent(host, RealTimeServiceBookingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    private fun copyToClipboard(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied", text)
        clipboard.setPrimaryClip(clip)
        // Only show a toast for Android 12 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
            Toast.makeText(requireContext(), "Copied", Toast.LENGTH_LONG).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent window background lets the layout's own shape show, and outside taps no
        // longer close the dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_voucher, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Covers dismissals that do not come from the click handlers.
        restartBookingScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(view: View) {
                dismiss()
                restartBookingScreen()
            }
        })

        requireView().findViewById<Button>(R.id.btn_ya).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View) {
                    dismiss()
                    restartBookingScreen()
                }
            })
        }

        requireView().findViewById<ConstraintLayout>(R.id.clBtnVoucher).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // Nothing is copied when codeVoucher is missing.
                arguments?.getString("codeVoucher")?.let { copyToClipboard(it, requireContext()) }
            }
        })

        requireView().findViewById<Button>(R.id.btn_no).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View) {
                    dismiss()
                    restartBookingScreen()
                }
            })
        }


        requireView().findViewById<TextView>(R.id.tv_code_voucher).apply {
            // A missing key leaves the text empty.
            text = arguments?.getString("codeVoucher")
        }

        requireView().findViewById<TextView>(R.id.tv_title_voucher).apply {
            text = arguments?.getString("titleVoucher")
        }

        requireView().findViewById<HtmlTextView>(R.id.tv_desc_voucher).apply {
            // Without DesVoucher the view keeps whatever the layout sets.
            arguments?.getString("DesVoucher")?.let {
                setHtml(it)
            }
        }
    }
}
