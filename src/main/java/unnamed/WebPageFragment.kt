/*
 * Shows either a remote page or an HTML string in a full-size WebView with a centred progress bar,
 * choosing by whether the arguments hold the link key. onCreateView reads the arguments, builds
 * the layout with Anko and stores the toolbar title, which onActivityCreated applies later. A
 * WebViewClient hides the progress bar when a page finishes and handles every navigation itself:
 * app-scheme links, tel: links, the app's own site, and everything else.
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
import android.widget.FrameLayout

import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class WebPageFragment : DialogFragmentType() {
    private lateinit var webviewData: WebView

    private var toolbarTitle: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so toolbarTitle has already been read from
        // the arguments; a missing title leaves the toolbar unchanged.
        toolbarTitle?.let { setToolbarTitle(it, true) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = UI {
        val data = arguments?.getString(ARG_DATA)
        val link = arguments?.getString(ARG_LINK)
        toolbarTitle = arguments?.getString(ARG_TOOLBAR_TITLE)
        frameLayout {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            webviewData = webView {
                val webViewSettings = settings
                webViewSettings.javaScriptEnabled = true
                webViewSettings.defaultTextEncodingName = "utf-8"
                // With null arguments, as newInstance(null) gives, nothing is loaded and the
                // WebView stays blank.
                arguments?.let {
                    // The presence of the key decides the mode: a link key holding null loads
                    // nothing, and any HTML string is then ignored.
                    if (it.containsKey(ARG_LINK)) {
                        link?.let { linkUrl ->
                            loadUrl(linkUrl)
                        }

                    } else {
                        // Only inline HTML gets the 16 dp padding; a remote page fills the view
                        // edge to edge.
                        val paddingPx = dip(16)
                        setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            // In both calls null data loads an empty page; only this call sets a
                            // base URL that relative references in the HTML resolve against.
                            loadDataWithBaseURL(
                                "file:///android_asset/fonts/Example-Regular.ttf", data
                                    ?: "",
                                "text/html; charset=utf-8",
                                "UTF-8",
                                null
                            )
                        } else
                            loadData(data ?: "", "text/html; charset=utf-8", null)
                    }
                }
            }.lparams(width = matchParent, height = matchParent)
            progressBar {
                id = R.id.progress_bar
                // The client is set inside the progressBar block so that hide() targets this bar;
                // webviewData is already assigned because the webView block ran first.
                webviewData.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        this@progressBar.hide()
                        super.onPageFinished(view, url)
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {
                        Logger.debug("cek url = " + "https://mobileapp.example/api/".replace("api/", ""))
                        val validUrl = "https://mobileapp.example/api/".replace("api/", "")
                        // Every branch returns true, so the WebView never follows a link by
                        // itself; pages under validUrl load only through the explicit view.loadUrl
                        // call.
                        return if (url.contains("exampleapp://") or url.contains("intent://")) {
                            val uri = Uri.parse(url)
                            val urlFromQuery = uri.getQueryParameter("url")
                            if (urlFromQuery != null && urlFromQuery.startsWith(validUrl, ignoreCase = true)) {
                                NavigationUtils.openDeepLink(
                                        owner,
                                        url,
                                        isClosingCurrentActivity = false
                                )
                            } else {
                                context?.let { openUrlExternal(url, it) }
                            }
                            true
                        } else if (url.startsWith("tel:")) {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Logger.debug("cek url no activity %s", url)
                            }
                            // The current page is reloaded whether the dialer started or no dialer
                            // was found.
                            view.reload()
                            true
                        }else if (url.startsWith(validUrl, ignoreCase = true)) {
                            view.loadUrl(url)
                            true
                        } else {
                            // isAdded guards requireContext, which throws once the fragment is
                            // detached; in that case the link is dropped.
                            if (isAdded) {
                                openUrlExternal(url, requireContext())
                            }
                            true
                        }
                    }
                }
            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.CENTER
            }
        }
    }.view

    private fun openUrlExternal(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        Logger.debug("cek url pass %s", (url + " == " + Uri.parse(url)))
        try {
            // If no app can handle the URL, the exception is caught and only logged, so the tap
            // does nothing.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            Logger.debug("cek url no activity %s", url)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Argument keys, all prefixed with the class name
        val TAG: String = WebPageFragment::class.java.name
        val ARG_DATA = TAG + "_data"
        val ARG_TOOLBAR_TITLE = TAG + "_toolbartitle"
        val ARG_TITLE = TAG + "_title"
        val ARG_TYPE = TAG + "_type"
        val ARG_LINK = TAG + "_link"
        val ARG_IMAGE = TAG + "_image"
        val ARG_DEEPLINK = TAG + "_deeplink"
        val ARG_TEXT_DEEPLINK = TAG + "_textdeeplink"

        fun newInstance(
                bundle: Bundle?
        ): DialogFragmentType = WebPageFragment().apply {
            arguments = bundle
        }
    }


}
