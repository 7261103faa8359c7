/*
 * Shows either a remote page or an inline HTML string in a WebView, with a centered progress bar
 * that is hidden once a page finishes loading. onCreateView reads the link, the HTML and the
 * toolbar title from the fragment arguments and builds the layout with Anko. onActivityCreated
 * then applies the title that onCreateView stored. A WebViewClient attached inside the progress
 * bar's block handles every link the page tries to open: deep-link schemes, dialer numbers,
 * same-site pages and external links each take their own path. Callers build the fragment through
 * newInstance, with a Bundle keyed by the companion's key getters.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import org.jetbrains.anko.*
import org.jetbrains.anko.support.v4.UI

class WebViewFragmentV4 : BaseFragment() {

    /**
     * Assigned from the webView builder's result before the progress bar block reads it to attach
     * the WebViewClient.
     */
    private lateinit var webviewData: WebView
    /**
     * Filled in onCreateView, which runs before onActivityCreated, so the title is ready when the
     * toolbar is set. It stays null when the argument is missing, and the toolbar is then left
     * unchanged.
     */
    private var title: String? = null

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
    ): View? {
        // All three are null when the fragment was created with null arguments. In that case the
        // arguments?.let below skips loading and the WebView stays blank.
        val data = arguments?.getString(KEY_DATA)
        val link = arguments?.getString(KEY_LINK)
        title = arguments?.getString(KEY_TOOLBAR_TITLE)

        return UI {
            frameContainer {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

                webviewData = webView {
                    settings.apply {
                        javaScriptEnabled = true
                        defaultTextEncodingName = "utf-8"
                    }

                    // The presence of the link key picks the mode, not its value. A link key
                    // mapped to null loads nothing, and any HTML in data is ignored.
                    arguments?.let {
                        if (it.containsKey(getLinkKey())) {
                            link?.let { url ->
                                loadUrl(url)
                            }
                        } else {
                            // The padding applies only to inline HTML. Remote pages fill the view
                            // edge to edge.
                            val padding = 16.dpToPx(context)
                            setPadding(padding, padding, padding, padding)
                            // On KitKat and newer, the HTML gets a file base URL inside the app's
                            // assets, so relative references resolve there. Older versions load it
                            // with no base URL. A null data loads an empty page in both branches.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                loadDataWithBaseURL(
                                    "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                                    data ?: "",
                                    "text/html; charset=utf-8",
                                    "UTF-8",
                                    null
                                )
                            } else {
                                loadData(data ?: "", "text/html; charset=utf-8", null)
                            }
                        }
                    }
                }.lparams(matchParent, matchParent) {
                    // The WebView starts 50dp below the top of the frame. The progress bar is
                    // centered over the whole frame, and the margin does not affect it.
                    topMargin = 50.dpToPx(context)
                }

                progressBar {
                    id = R.id.progress_bar

                    // Set here so that onPageFinished can refer to this progress bar. webviewData
                    // was already assigned by the webView block above, which ran first.
                    webviewData.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            // Hides the bar after every finished load, including pages loaded
                            // later by the same-site branch below.
                            this@progressBar.hide()
                            super.onPageFinished(view, url)
                        }

                        // Every branch returns true, so the WebView never follows a link by
                        // itself. Only the explicit view.loadUrl for same-site URLs keeps
                        // navigation inside this view.
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            val baseUrl = "https://api-host.example/api/"

                            Logger.log("cek url = ${baseUrl.replace("api/","")}")

                            // The app's own scheme and intent URIs are passed to the context's
                            // openUrl extension with false.
                            if (url.startsWith("sellara://") or url.startsWith("intent://")) {
                                ctx.openUrl(url, false)
                            } else if (url.startsWith("tel:")) {
                                // ACTION_DIAL only puts the number into a dialer. On a device
                                // without a dialer, the exception is logged and nothing else
                                // happens.
                                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                try {
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    Logger.log("cek url no activity $url")
                                }
                                // Reloads the current page after the dialer branch.
                                view.reload()
                            } else if (url.startsWith(baseUrl.replace("api/",""))) {
                                view.loadUrl(url)
                            }else {
                                // requireContext throws when the fragment is detached, so external
                                // links that arrive after detachment are dropped.
                                if (this@WebViewFragmentV4.isAdded)
                                    openUrl(url, requireContext())
                            }
                            return true
                        }
                    }

                    lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }
            }
        }.view
    }


    companion object {
        /**
         * Each key is prefixed with the class name, so it does not collide with other entries in a
         * shared Bundle.
         */
        private val TAG = WebViewFragmentV4::class.java.name
        private val KEY_DATA = "${TAG}_data"
        private val KEY_TOOLBAR_TITLE = "${TAG}_toolbartitle"
        private val KEY_TITLE = "${TAG}_title"
        private val KEY_TYPE = "${TAG}_type"
        private val KEY_LINK = "${TAG}_link"
        private val KEY_IMAGE = "${TAG}_image"
        private val KEY_DEEPLINK = "${TAG}_deeplink"
        private val KEY_TEXT_DEEPLINK = "${TAG}_textdeeplink"

        fun getTag(): String {
            return TAG
        }

        fun getToolbarTitleKey(): String {
            return KEY_TOOLBAR_TITLE
        }

        fun getTitleKey(): String {
            return KEY_TITLE
        }

        fun getTypeKey(): String {
            return KEY_TYPE
        }

        fun getLinkKey(): String {
            return KEY_LINK
        }

        fun getImageKey(): String {
            return KEY_IMAGE
        }

        fun getDeeplinkKey(): String {
            return KEY_DEEPLINK
        }

        fun getTextDeeplinkKey(): String {
            return KEY_TEXT_DEEPLINK
        }

        /**
         * Null args are allowed. The fragment then shows an empty page with no title.
         */
        fun newInstance(args: Bundle?): BaseFragment {
            val fragment = WebViewFragmentV4()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in whatever app handles it. When no app does, the failure is
     * only logged.
     */
    private fun openUrl(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            Logger.log("cek url no activity $url")
        }
    }
}
