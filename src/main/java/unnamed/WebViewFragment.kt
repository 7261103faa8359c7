/*
 * Shows web content in a full-screen WebView with a centred progress bar, reading everything from
 * its argument bundle. When the bundle has the link key, the URL is loaded; otherwise the data
 * string is rendered as padded HTML. PageLoadClient gets the progress bar and calls back into
 * hideProfileMenu. The companion object builds the fragment and exposes the bundle keys under
 * alias names.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.jetbrains.anko.*
import org.jetbrains.anko.support.v4.UI

class WebViewFragment : BaseFragment() {

    private var toolbarTitle:String? = null
    private lateinit var webviewData: WebView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // onCreateView runs before this, so toolbarTitle is already read. With no title, the
        // toolbar is left alone.
        toolbarTitle?.let { loadContent(it, true) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val data = arguments?.getString(ARG_DATA)
        val link = arguments?.getString(ARG_LINK)
        toolbarTitle = arguments?.getString(ARG_TOOLBAR_TITLE)

        return UI {
            frameLayout {
                lparams(width = matchParent, height = matchParent)

                webviewData = webView {

                    settings.javaScriptEnabled = true
                    settings.defaultTextEncodingName = "utf-8"

                    // With no arguments bundle, nothing is loaded. A link key holding null also
                    // loads nothing.
                    arguments?.let { args ->
                        if (args.containsKey(linkKey)){
                            if (link != null) loadUrl(link)
                        } else {
                            val padding = context.dip(16)
                            setPadding(padding, padding, padding, padding)
                            // Relative URLs in the HTML resolve against this base URL, inside the
                            // assets' fonts folder. Missing data renders an empty page.
                            loadDataWithBaseURL("file:///android_asset/fonts/MMCOFFICE-Regular.ttf", data ?: "",
                                "text/html; charset=utf-8",
                                "UTF-8",
                                null)
                        }
                    }

                }.lparams(width = matchParent, height = matchParent)

                // This is built after the WebView, so webviewData is initialised here. Inside this
                // block, this is the ProgressBar that the client hides.
                progressBar{
                    id = R.id.progressBar
                    webviewData.webViewClient = PageLoadClient(this@WebViewFragment, this, this@UI)
                }.lparams(width = wrapContent, height = wrapContent){
                    gravity = Gravity.CENTER
                }

            }
        }.view
    }

    /** Puts the page title on the host's toolbar, with the back arrow when [showBack]. */
    private fun loadContent(title: String, showBack: Boolean) {
        (activity as? ToolbarHost)?.setToolbarTitle(title)
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    // Try Hide Profile Menu
    fun WebView.hideProfileMenu(){
        // Being a member extension, it can only be called with the fragment as receiver, as
        // PageLoadClient does.
        this.loadUrl("javascript:(function() {" +
                    "document.getElementsByClassName('navbar-profile-menu')[0].hidden = 'true';"+
                "})()")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = WebViewFragment::class.java.name
        val tagName: String
            get() = TAG

        /**
         * The full class name prefix keeps these keys apart from other entries in a shared bundle.
         */
        private val ARG_DATA = "${TAG}_data"
        private val ARG_TOOLBAR_TITLE = "${TAG}_toolbartitle"
        private val ARG_TITLE = "${TAG}_title"
        private val ARG_TYPE = "${TAG}_type"
        private val ARG_LINK = "${TAG}_link"
        private val ARG_IMAGE = "${TAG}_image"
        private val ARG_DEEPLINK = "${TAG}_deeplink"
        private val ARG_TEXT_DEEPLINK = "${TAG}_textdeeplink"

        val titleKey
            get() = ARG_TITLE
        val typeKey
            get() = ARG_TYPE
        val dataKey
            get() = ARG_DATA
        val toolbarTitleKey
            get() = ARG_TOOLBAR_TITLE
        val linkKey
            get() = ARG_LINK
        val imageKey
            get() = ARG_IMAGE
        val deeplinkKey
            get() = ARG_DEEPLINK
        val textDeeplinkKey
            get() = ARG_TEXT_DEEPLINK

        // The same keys under the names other callers use; the page URL travels under the link key.
        val className get() = TAG
        val CLASS_NAME get() = TAG
        /**
         * urlKey and LINK_KEY return the same key as linkKey, so a URL stored under either one is
         * loaded as a link. The JvmName avoids a clash with getUrlKey().
         */
        @get:JvmName("urlKeyValue") val urlKey get() = ARG_LINK
        fun getUrlKey() = ARG_LINK
        val DATA_KEY get() = ARG_DATA
        val TOOLBAR_TITLE_KEY get() = ARG_TOOLBAR_TITLE
        val TITLE_KEY get() = ARG_TITLE
        val TYPE_KEY get() = ARG_TYPE
        val LINK_KEY get() = ARG_LINK
        val IMAGE_KEY get() = ARG_IMAGE
        val DEEPLINK_KEY get() = ARG_DEEPLINK
        val TEXT_DEEPLINK_KEY get() = ARG_TEXT_DEEPLINK

        fun newInstance(
            args: Bundle?
        ): BaseFragment {

            // The bundle is used as given, so a null bundle yields a fragment that shows nothing.
            return WebViewFragment().apply {
                arguments = args

            }

        }
    }
}
