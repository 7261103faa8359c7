/*
 * Anko layout for the warranty disclaimer dialog: a web view in a vertical container, with a close
 * icon over its top-end corner that dismisses the dialog.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import org.jetbrains.anko.*

class WarrantyDisclaimerUi(private val dialog: WarrantyDisclaimerDialog) :
    Function1<Scope<out Fragment>, Unit> {
    override fun invoke(ui: Scope<out Fragment>) {
        ui.frameLayout {
            linearLayout {
                backgroundColorResource = R.color.backgroundColor
                orientation = LinearLayout.VERTICAL
                // JavaScript is enabled for the loaded page, and the web view is sized to 6/10 of
                // the screen height, e.g. 1200 px on a 2000 px screen.
                webView {
                    settings.javaScriptEnabled = true
                    settings.defaultTextEncodingName = "utf-8"
                    loadUrl("https://portal.example/warranty-disclaimer")
                }.lparams(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ui.ctx.resources.displayMetrics.heightPixels * 6 / 10) {  }
            }.lparams(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = LayoutSizes.wrapContent) {
                // Set in raw pixels, unlike the icon size below, which goes through dip.
                margin = 32
            }
            // Added after the container, so it is drawn above it.
            imageView {
                imageResource = R.drawable.closeIcon
                setOnClickListener(DismissClickListener(dialog))
            }.lparams(width = ui.ctx.dip(32), height = ui.ctx.dip(32)) {
                gravity = Gravity.TOP or Gravity.END
            }
        }
    }
    class DismissClickListener(private val dialog: WarrantyDisclaimerDialog) :
        SafeClickListener() {
        override fun onThrottledClick(v: View?) {
            dialog.dismiss()
        }
    }
}
