/*
 * Shows a guide page in a WebView whose address comes from the extraLink intent extra, then sends
 * two analytics events after the load starts. The toolbar's Up button just goes back.
 */
package id.co.sellara.mitsubishimotors.features.faq.ui

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.setMoengageLogEvent
import unnamed.setTdLogEvent
import unnamed.CachePrefs

class PanduanActivity : BaseActivity() {

    companion object {
        /**
         * Fully qualified class name, used as the prefix of extraLink so the key carries this
         * screen's name.
         */
        val className: String = PanduanActivity::class.java.name
        /**
         * Extra key is the class name plus "_link", e.g.
         * "id.co.sellara.mitsubishimotors.features.faq.ui.PanduanActivity_link".
         */
        val extraLink: String = "${className}_link"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panduan)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val webView = findViewById<WebView>(R.id.webView)
        // JavaScript is enabled so scripted guide pages run, and a WebChromeClient is attached so
        // the view can handle page-side UI such as dialogs.
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()

        // With no extraLink extra, the elvis operator passes an empty string instead of null.
        webView.loadUrl(intent?.getStringExtra(extraLink) ?: "")

        // Both events fire on every onCreate, so recreating the activity (for example on rotation)
        // logs them again.
        logScreenView()
        trackOpen()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun logScreenView() {
        setMoengageLogEvent("Info Panduan") {
            add("current_page" to "Panduan")
            add("success_status" to true)
        }
    }

    private fun trackOpen() {
        setTdLogEvent("t107069_mymitsubishiapp_infopanduan") {
            add("current_page" to "Panduan")
            add("user_id" to CachePrefs.userId)
        }

    }

}
