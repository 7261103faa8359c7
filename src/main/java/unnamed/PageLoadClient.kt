/*
 * Drives the fragment's WebView and takes over every link the page follows. When a page finishes,
 * it waits, hides the page's profile menu and hides the progress bar. App-scheme and intent links
 * go to NavigationUtils, tel: links open the dialer, and all other URLs load in the same WebView.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.jetbrains.anko.AnkoContext
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PageLoadClient constructor(val fragment: WebViewFragment,private val progressBar: ProgressBar, private val ui: AnkoContext<Fragment>) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The coroutine runs in the fragment's scope. with(fragment) is needed because
        // hideProfileMenu is an extension declared inside WebViewFragment.
        fragment.launch {
            // Give the page time to render before hiding its profile menu
            delay(7000)
            with(fragment) { view?.hideProfileMenu() }
            progressBar.hidden()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger2.log("cek url = ${"https://backend.example/api/".replace("api/", "")}")
        val urlWeb =  "https://backend.example/api/".replace("api/", "")

        if(url.contains("sellara://") or url.contains("intent://")){
            NavigationUtils.openUrl(this.ui.ctx, url, false)
        }else if(url.startsWith("tel:")){
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            try {
                fragment.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger2.log("cek url no activity $url")
            }
            view.reload()
        } else if(url.contains(urlWeb)){
            view.loadUrl(url)
        }else{
            view.loadUrl(url)
        }
        // Returning true tells the WebView that the client handled the URL itself, so the WebView
        // loads nothing on its own.
        return true
    }


}
