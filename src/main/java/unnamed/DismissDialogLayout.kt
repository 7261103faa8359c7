/*
 * Builds the disclaimer dialog's view with Anko. A frame holds a transparent vertical column
 * containing a JavaScript-enabled web view that loads a fixed page, with a close icon pinned to
 * the top end corner. The icon's click goes to a DismissClickListener bound to the outer fragment
 * passed in here.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

internal class DismissDialogLayout(private val outer: DisclaimerDialogFragment) : (AnkoContext<Fragment>) -> Unit {
    override fun invoke(ui: AnkoContext<Fragment>) {
        ui.frameLayout {
            linearLayout {
                backgroundColorResource = R.color.transparent
                orientation = LinearLayout.VERTICAL
                webView {
                    settings.apply {
                        javaScriptEnabled = true
                        defaultTextEncodingName = "utf-8"
                    }
                    loadUrl("https://ktb.example/warranty-disclaimer")
                }.lparams(
                    width = ViewGroup.LayoutParams.WRAP_CONTENT,
                    height = ui.ctx.resources.displayMetrics.heightPixels * 6 / 10
                )
            }.lparams(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = wrapContent) {
                // setMargins takes raw pixels, unlike the dip(32) icon size below.
                setMargins(32, 32, 32, 32)
            }
            imageView {
                setImageResource(R.drawable.ic_close)
                setOnClickListener(DismissClickListener(outer))
            }.lparams(width = dip(32), height = dip(32)) {
                gravity = Gravity.TOP or Gravity.END
            }
        }
    }
}
