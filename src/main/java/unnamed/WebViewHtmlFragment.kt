/*
 * Shows either a remote page or an HTML string, both taken from the fragment arguments, in a
 * JavaScript-enabled WebView with a progress bar centred above it. onCreateView reads the toolbar
 * title and builds the layout, and onActivityCreated later applies that title. The WebView client
 * calls gone() when a page finishes. It also intercepts every link, routing it to deep-link
 * handling, the dialer, this same WebView or an outside app.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class WebViewHtmlFragment : BaseFragment() {

    /**
     * Set while the layout is built, before the progress bar block runs, because that block
     * attaches the WebViewClient to it.
     */
    private lateinit var webviewData: WebView
    /**
     * Read in onCreateView and applied in onActivityCreated. It stays null, leaving the toolbar
     * untouched, when ARG_TOOLBAR_TITLE is absent.
     */
    private var title: String? = null

    /**
     * Each key is prefixed with the class name, so ARG_DATA is the class name followed by _data.
     * This keeps the keys from clashing with other extras in the same Bundle.
     */
    companion object Args {
        val TAG: String = WebViewHtmlFragment::class.java.name
        val ARG_DATA = "${TAG}_data"
        val ARG_TOOLBAR_TITLE = "${TAG}_toolbartitle"
        val ARG_TITLE = "${TAG}_title"
        val ARG_TYPE = "${TAG}_type"
        val ARG_LINK = "${TAG}_link"
        val ARG_IMAGE = "${TAG}_image"
        val ARG_DEEPLINK = "${TAG}_deeplink"
        val ARG_TEXT_DEEPLINK = "${TAG}_textdeeplink"

        // The same keys under the names the HTML web screen reads.
        val tag: String get() = TAG
        val argDeeplink: String get() = ARG_DEEPLINK
        val argTextDeeplink: String get() = ARG_TEXT_DEEPLINK
        val argToolbarTitle: String get() = ARG_TOOLBAR_TITLE
        val argTitle: String get() = ARG_TITLE
        val argType: String get() = ARG_TYPE
        val argLink: String get() = ARG_LINK
        val argImage: String get() = ARG_IMAGE

        /**
         * With a null bundle, neither branch in onCreateView loads anything, leaving a blank
         * WebView.
         */
        fun newInstance(bundle: Bundle?): BaseFragment = WebViewHtmlFragment().apply {
            arguments = bundle
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        title?.let {
            setToolbarTitle(it, true)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        title = arguments?.getString(ARG_TOOLBAR_TITLE)
        return UI {
            frameLayout {

                lparams(width = matchParent, height = wrapContent)
                webView {
                    settings.javaScriptEnabled = true
                    settings.defaultTextEncodingName = "utf-8"

                    // ARG_LINK wins whenever the key is present, even if ARG_DATA is also set. A
                    // present key with a null value loads nothing.
                    when {
                        arguments?.containsKey(ARG_LINK) == true -> {
                            arguments?.run {
                                (getString(ARG_LINK)?.let { link ->
                                    loadUrl(link)
                                })
                            }
                        }
                        else -> arguments?.run {
                            // Padding of 16dp, converted to pixels for the device density, is
                            // added only for inline HTML.
                            context.dip(16).let { pad ->
                                setPadding(pad, pad, pad, pad)
                            }
                            // Relative URLs in the HTML resolve against the app's asset fonts
                            // folder. A missing ARG_DATA gives an empty page.
                            loadDataWithBaseURL(
                                "file:///android_asset/fonts/BrandSans-Regular.ttf",
                                getString(ARG_DATA) ?: "",
                                "text/html; charset=utf-8",
                                "UTF-8",
                                null
                            )
                        }
                    }

                }.lparams(width = matchParent, height = wrapContent).also {
                    webviewData = it
                }

                // Added after the WebView, so the FrameLayout draws it on top.
                progressBar {
                    id = R.id.progress_bar
                    webviewData.webViewClient = object : WebViewClient() {

                        // Runs for every finished page, including reloads and same-site links
                        // loaded below.
                        override fun onPageFinished(view: WebView?, url: String?) {
                            gone()
                            super.onPageFinished(view, url)
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            url: String
                        ): Boolean {
                            Logger.log("cek url = ${"https://mobileapp.example/api/".replace("api/", "")}")
                            val temp = "https://mobileapp.example/api/".replace("api/", "")
                            // Deep-link schemes go to NavigationUtils. tel: opens the dialer, if any.
                            // Same-site links load here. Everything else opens outside, and only
                            // while the fragment is attached.
                            if (url.startsWith("exampleapp://") or url.startsWith("intent://")) {
                                NavigationUtils.handleDeepLink(this@UI.ctx, url, false)
                            } else if (url.startsWith("tel:")) {
                                val intent =
                                    Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                try {
                                    startActivity(intent)
                                } catch (exception: ActivityNotFoundException) {
                                    Logger.log("cek url no activity $url")
                                }
                                // Reloads whether or not a dialer was found.
                                view.reload()
                            } else if (url.startsWith(temp)) {
                                view.loadUrl(url)
                            } else {
                                if (isAdded) {
                                    openExternalLink(url, context)
                                }
                            }

                            // Returning true stops the WebView from navigating by itself for every
                            // URL.
                            return true
                        }

                    }
                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.CENTER
                }

            }

        }.view
    }

    /**
     * Launch failures are logged, not thrown, so a link with no handling app just does nothing.
     */
    private fun openExternalLink(url: String, context: Context) {
        val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
        try {
            context.startActivity(browserIntent)
        } catch (exception: ActivityNotFoundException) {
            browserIntent.setPackage(null)
            Logger.log("cek url no activity $url")
        }
    }
}
