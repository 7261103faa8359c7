/*
 * Shows a bottom sheet dialog with a web page of terms and a close button. Once the view is
 * created, the page starts loading in the WebView. A one-shot global layout listener then waits
 * for the first layout and expands the sheet. The close button hides the sheet through a listener
 * holding the same BottomSheetBehavior.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class TermsBottomSheetFragment : BaseFragment2() {

    private fun addLayoutListener(view: View) {
        // Waiting for the first layout lets the dialog's sheet view exist before its behavior is
        // read. The listener removes itself first so the setup runs only once.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setUpBottomSheet()
            }
        })
    }

    private fun setUpBottomSheet() {
        // Casts the dialog to BottomSheetDialog, which throws if the dialog is of any other type.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.bottomSheet)

        // When no sheet view with this id is found, behavior is null, the state change is skipped
        // and the close button does nothing.
        val behavior = bottomSheet?.let { BottomSheetBehavior.from(it) }
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        val closeButton = requireView().findViewById<ImageView>(R.id.image_close)
        closeButton.setOnClickListener(
            BottomSheetCloseListener(behavior)
        )
    }

    /**
     * Hides the sheet instead of dismissing the dialog directly. Clicks come through
     * onThrottledClick from the SafeClickListener base.
     */
    class BottomSheetCloseListener(
        private val behavior: BottomSheetBehavior<View>?
    ) : SafeClickListener() {
        override fun onThrottledClick(view: View) {
            behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private fun loadTermsWebView() {
        val webView = requireView().findViewById<WebView>(R.id.web_view)
        val webSettings: WebSettings = webView.settings
        // JavaScript is turned on for the page, and text without a declared encoding is read as
        // UTF-8.
        webSettings.javaScriptEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        webView.loadUrl("https://guide.example/panduan/vehicle-sharing")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets the layout's own background shape show around the
        // sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.termsBottomSheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addLayoutListener(view)
        loadTermsWebView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns the fragment typed as DialogFragment so callers can show it as a dialog.
         */
        fun newInstance(): DialogFragment {
            return TermsBottomSheetFragment()
        }
    }
}
