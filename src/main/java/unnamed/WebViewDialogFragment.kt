/*
 * Shows a help page in a web view inside a bottom sheet dialog with a close button. Once the view
 * is created, a one-shot layout listener waits for the first layout pass before it expands the
 * sheet and wires the close icon. Meanwhile the web view loads the page with JavaScript enabled.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class WebViewDialogFragment : BaseFragment2() {
	companion object {
		fun newInstance(): DialogFragment = WebViewDialogFragment()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// Makes the dialog window background transparent; if there is no dialog yet, nothing is
		// set.
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		return inflater.inflate(
			R.layout.dialog_web_view,
			container,
			false
		)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupBehaviorOnLayout(view)
		setupWebView()
	}

	private fun setupBottomSheet() {
		// The cast assumes the dialog is a BottomSheetDialog; any other dialog throws
		// ClassCastException here.
		val bottomSheetDialog = dialog as BottomSheetDialog
		val bottomSheet = bottomSheetDialog
			.findViewById<View>(R.id.bottom_sheet)
		var bottomSheetBehavior: BottomSheetBehavior<*>? = null
		// If the bottom_sheet view is absent, the behavior stays null, so the sheet is neither
		// expanded nor hidden by the close button.
		if (bottomSheet != null) {
			bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
		}
		if (bottomSheetBehavior != null) {
			bottomSheetBehavior.state =
				BottomSheetBehavior.STATE_EXPANDED
		}
		val cancel: ImageView = requireView()
			.findViewById(R.id.image_close)
		cancel.setOnClickListener(object : ClickThrottleListener() {
			override fun onThrottledClick(view: View) {
				// Closing hides the sheet through its behavior rather than dismissing the
				// fragment.
				bottomSheetBehavior?.state =
					BottomSheetBehavior.STATE_HIDDEN
			}
		})
	}

	private fun setupBehaviorOnLayout(view: View) {
		// This listener removes itself after the first layout pass, so the sheet is expanded and
		// the close listener is set only once.
		view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				view.viewTreeObserver.removeOnGlobalLayoutListener(this)
				setupBottomSheet()
			}
		})
	}

	private fun setupWebView() {
		requireView()
			.findViewById<WebView>(R.id.web_view)
			.apply {
				settings.javaScriptEnabled = true
				settings.defaultTextEncodingName = "utf-8"
				loadUrl("https://app.example/panduan-lacak-kendaraan")
			}
	}
}
