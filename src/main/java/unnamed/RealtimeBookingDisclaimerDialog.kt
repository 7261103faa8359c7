/*
 * Shows a disclaimer dialog that fetches its text through a Koin-injected
 * RealtimeBookingViewModel. onViewCreated starts the fetch and watches disclaimerLive. Loading
 * shows a spinner, and error hides it. Success renders the disclaimer HTML in a WebView with an
 * embedded stylesheet, and an empty result hides the spinner and offers a login alert. The close
 * icon and both buttons simply dismiss the dialog.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import org.jetbrains.anko.alert
import org.koin.androidx.viewmodel.ext.android.viewModel

class RealtimeBookingDisclaimerDialog : BaseDialogFragment() {

    /**
     * The view model is resolved lazily on first access, which happens in onViewCreated.
     */
    private val viewModel: RealtimeBookingViewModel by viewModel()

    companion object {
        // Storing the bundle as arguments keeps it across fragment recreation.
        fun newInstance(bundle: Bundle) = RealtimeBookingDisclaimerDialog().apply {
            arguments = bundle
        }
    }

    /**
     * Yes opens the login deep link through this dialog's openUrl; No closes only the alert and
     * leaves this dialog open.
     */
    private fun showLoginDialog() {
        requireActivity().alert {
            iconResource = R.drawable.ic_round_account_circle_24px

            positiveButton(android.R.string.yes) {
                this@RealtimeBookingDisclaimerDialog.openUrl("sellara://login")
            }

            negativeButton(android.R.string.no) {
                it.dismiss()
            }
        }.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window lets the layout's own background shape show.
        // setCanceledOnTouchOutside only blocks taps outside the dialog, not the back key.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_realtime_booking_disclaimer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch starts before the observer is attached. LiveData hands the latest value to an
        // observer once it becomes active, so a result that arrives early still reaches it.
        viewModel.fetchRealtimeBookingDisclaimer()
        viewModel.disclaimerLive.observe(this, Observer {
            when (it) {
                is RealtimeBookingViewModel.Resource.ErrorResource -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
                }
                is RealtimeBookingViewModel.Resource.LoadingResource -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.VISIBLE
                }
                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
                    // Bold tags are stripped so the stylesheet's normal weight applies. A missing
                    // disclaimer leaves data empty, so the body below is left blank.
                    val data = it.data?.disclaimer?.replace("<b>", "")?.replace("</b>", "") ?: ""
                    val myWebView = requireView().findViewById<WebView>(R.id.tvRealtimeDisclaimer)

                    val head = "<html><head>"
                    // Every p and span rule uses !important so that inline styles inside the
                    // disclaimer can't override the left alignment, the 14px size, the gray
                    // colour, the MMC font or the transparent background.
                    val css = "@font-face {\n" +
                            "    font-family: 'MMC';\n" +
                            "    src: url('file:///android_asset/fonts/MMCOFFICE-Regular.ttf');\n" +
                            "    font-weight: normal;\n" +
                            "    font-style: normal;\n" +
                            "} p {\n" +
                            "        text-align: left !important;\n" +
                            "        font-size: 14px !important;\n" +
                            "        color : rgb(128,128,128) !important;\n" +
                            "        font-family: 'MMC' !important;\n" +
                            "       \tbackground-color: transparent !important;\n" +
                            "        } \n" +
                            "        span {\n" +
                            "        text-align: left !important; \n" +
                            "        font-size: 14px !important;\n" +
                            "        font-family: 'MMC' !important;\n" +
                            "    \tcolor : rgb(128,128,128) !important;\n" +
                            "        background-color: transparent !important;\n" +
                            "    \t}\n" +
                            "        "
                    val foot = "</body></html>"
                    // Pieces join as head, style, body, data, foot. A disclaimer of "<p>A</p>"
                    // becomes "<html><head><style>…</style></head><body><p>A</p></body></html>".
                    val html = "$head<style>$css</style></head><body>"
                    myWebView.loadDataWithBaseURL("file:///android_asset/fonts/MMCOFFICE-Regular.ttf", html+data + foot, "text/html; charset=utf-8", "UTF-8", null)
                }

                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
                    // An empty result is answered with the login alert instead of disclaimer text.
                    showLoginDialog()
                }
            }
        })
        // The close icon, btn_ya and btn_no all do the same thing: a throttled dismiss.
        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<Button>(R.id.btn_ya).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
