/*
 * Shows the detail screen for one feed item. It reads a parcelable item and an id from the
 * fragment arguments, binds the title, category, date and a banner image, then renders either an
 * HTML description in a WebView or a PDF. onViewCreated first binds the views and registers
 * LiveData observers on the view model, then launches a detail load chosen by category. The
 * observers update the text, the PDF file, the loading bar and the like icon as results arrive.
 * The isLiked flag and the like icon are kept in step by the click handlers, the detail observer
 * and the missing-token observer, and analytics events are sent on loads, failures and likes.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URLEncoder
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.pdfview.PDFView
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemDetailFeedsModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedsDetailFragment : BaseViewModelFragment<FeedsViewModel>() {

    /**
     * Filled in onCreate from the "data" argument and null when it is absent, so every read goes
     * through a safe call.
     */
    private var model: ItemDetailFeedsModel? = null

    /**
     * Mirrors which like drawable is showing; toggleLike flips it, and the detail and
     * missing-token observers overwrite it.
     */
    private var isLiked = false

    override val viewModel: FeedsViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.log("id >>>> ${arguments?.getString("id")}")
        // onCreate has already set model by now, so category "news" gives "News Detail"; a null
        // model gives "Null Detail".
        setToolbarTitle("${model?.category} Detail".capitalize(), true)
    }

    private fun showLoginDialog() {
        AlertDialog.Builder(context)
            .setTitle(resources.getString(R.string.text_not_logged_in))
            .setPositiveButton("OK") { _, _ ->
                openUrl("sellara://login")
            }
            .setNegativeButton("CANCEL") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun buildStyleInjectionScript(): String {
        // Reads the asset as raw bytes and Base64-encodes them, so quotes or line breaks in the
        // CSS cannot break the JavaScript string literal; window.atob decodes them in the page.
        val inputStream = context?.assets?.open("style.css")
        val buffer: ByteArray?
        return if (inputStream != null) {
            val size = inputStream.available()
            buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()

            val encoded = Base64.encodeToString(buffer, Base64.NO_WRAP)
            (
                "javascript:" +
                    "(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()"
                )
        } else {
            ""
        }
    }

    /**
     * Only the like direction sends the "Like" tracking event; unliking just swaps the icon back.
     */
    private fun toggleLike() {
        if (isLiked) {
            isLiked = false
            requireView().findViewById<TextView>(R.id.text_view_like_feeds_detail)
                .setStartDrawable(R.drawable.ic_like_deactive)
        } else {
            isLiked = true
            trackLikeState("Like My Mitsubishi", true)
            requireView().findViewById<TextView>(R.id.text_view_like_feeds_detail)
                .setStartDrawable(R.drawable.ic_like_active)
        }
    }

    private fun bindFeedDetail() {
        requireView().findViewById<TextView>(R.id.tvTitleDetail).text = model?.title
        requireView().findViewById<TextView>(R.id.tvCategoryDetail).text = model?.category
        requireView().findViewById<TextView>(R.id.tvDateDetail).text = model?.date

        // The throttled listener sends Infographic items down the id-only path and every other
        // category down the category-plus-id path.
        requireView().findViewById<TextView>(R.id.text_view_like_feeds_detail).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                if (model?.category != "Infographic") {
                    triggerLike()
                } else {
                    triggerLikeInfographic()
                }
            }
        })

        val width = resources.displayMetrics.widthPixels
        // Integer division truncates before scaling: a width of 1080 gives 1080 / 16 = 67, then 67
        // * 9 = 603 px, which caps the banner at about 16:9.
        val height = width / 16 * 9

        requireView().findViewById<ImageView>(R.id.ivBanner).also {
            it.maxHeight = height
        }.apply {
            // The single photo wins when non-empty; otherwise the first entry of photos is used,
            // or null when that list is empty or missing.
            val image = if (model?.photo.isNullOrEmpty()) {
                model?.photos?.getOrNull(0)
            } else {
                model?.photo
            }

            Glide.with(this).load(image).into(this)
        }

        Logger.log("cek pdf = ${model?.pdf}")
        Logger.log("cek pdf = ${model?.pdf}")
        // An empty or null description switches to the PDF viewer; any text is rendered as HTML
        // instead.
        if (model?.description.isNullOrEmpty()) {
            showPdfViewer(model?.pdf)
        } else {
            showDescription(model?.description)
        }

        // Observers are registered here, before onViewCreated launches the detail load, so they
        // are already attached when the view model publishes results.
        observeViewModel()
    }

    private fun observeViewModel() {
        // Each file the view model produces after onProcessData is opened in the PDF view.
        viewModel.fileDataLive.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<PDFView>(R.id.pdfViewer)
                .fromFile(it)
                .show()
        })

        viewModel.downloadingLive.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.loadingPdf)
                .isVisible = it
        })

        // A non-blank pdf is handed to the view model with the cache dir, and the file comes back
        // through fileDataLive. Otherwise the description is shown. A false or missing liked
        // resets both the icon and isLiked.
        viewModel.feedDataLive.observe(viewLifecycleOwner, Observer {
            // Every detail emission is reported as a successful page view, and a failure event
            // reports the same page with false.
            trackLikeState("My Mitsubishi Detail", true)
            requireView().findViewById<TextView>(R.id.tvTitleDetail).text = it?.title
            requireView().findViewById<TextView>(R.id.tvDateDetail).text = it?.start_date

            Logger.log("cek pdf 2 = ${it?.pdf}")
            if (!it?.pdf.isNullOrBlank()) {
                viewModel.onProcessData(activity?.cacheDir, it)
            } else {
                showDescription(it?.description)
            }

            if (it?.liked == true) {
                isLiked = true
                requireView().findViewById<TextView>(R.id.text_view_like_feeds_detail)
                    .setStartDrawable(R.drawable.ic_like_active)
            } else {
                isLiked = false
                requireView().findViewById<TextView>(R.id.text_view_like_feeds_detail)
                    .setStartDrawable(R.drawable.ic_like_deactive)
            }
        })

        // Only a true failure value is tracked; false emissions are ignored.
        viewModel.failureEventData.observe(viewLifecycleOwner, Observer {
            if (it) {
                trackLikeState("My Mitsubishi Detail", false)
            }
        })
    }

    /**
     * Sends two events: one named by status that carries the success flag and title, and a
     * fixed-name page event with the category and id. Both take the id from the arguments, not
     * from model.
     */
    private fun trackLikeState(status: String, isSuccess: Boolean) {
        setMoengageLogEvent(status) {
            add("current_page" to "My Mitsubishi Detail")
            add("success_status" to isSuccess)
            add("type" to model?.category)
            add("article_id" to arguments?.getString("id"))
            add("article_title" to model?.title)
        }

        setTdLogEvent("t107043_mymitsubishiapp_mymitsubishidetail") {
            add("current_page" to "My Mitsubishi Detail")
            add("type" to model?.category)
            add("article_id" to arguments?.getString("id"))
        }
    }

    /**
     * Like event that also includes the cached user id; it is sent just before the like request
     * inside the launched block.
     */
    private fun trackLikeEvent() {
        setTdLogEvent("t107072_mymitsubishiapp_likemymitsubishi") {
            add("current_page" to "My Mitsubishi Detail")
            add("user_id" to CachePrefs.instance.getUserId())
            add("article_type" to model?.category)
            add("article_id" to arguments?.getString("id"))
            add("article_title" to model?.title)
        }
    }

    private fun triggerLike() {
        // The icon and isLiked flip before validation, so they change even when the alert path
        // below is taken.
        toggleLike()
        val category = model?.category
        val id = arguments?.getString("id")
        if (!category.isNullOrEmpty() && !id.isNullOrEmpty()) {
            launch {
                trackLikeEvent()
                // Both category and id are checked as non-empty before they are passed on.
                viewModel.updateLikeStatus(category, id)
            }
        } else {
            alert(requireActivity()) {
                setMessage("Category dan Id tidak boleh kosong")
                setNegativeButton(android.R.string.yes) {
                    it.dismiss()
                }
            }.show()
        }
    }

    private fun triggerLikeInfographic() {
        toggleLike()
        val id = arguments?.getString("id")
        if (!id.isNullOrEmpty()) {
            launch {
                trackLikeEvent()
                // toInt throws NumberFormatException if the id argument is not numeric.
                viewModel.fetchDetailById(id.toInt())
            }
        } else {
            alert(requireActivity()) {
                setMessage("Id tidak boleh kosong")
                setNegativeButton(android.R.string.yes) {
                    it.dismiss()
                }
            }.show()
        }
    }

    private fun observeLikeState() {
        // A true value shows the login prompt and forces the like state back to unliked, undoing
        // the optimistic toggle.
        viewModel.tokenMissingLive.observe(viewLifecycleOwner, Observer {
            if (it) {
                showLoginDialog()

                isLiked = false
                requireView().findViewById<TextView>(R.id.text_view_like_feeds_detail)
                    .setStartDrawable(R.drawable.ic_like_deactive)
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun showDescription(description: String?) {
        requireView().findViewById<WebView>(R.id.wvContent).isVisible = true
        // JavaScript must stay enabled because the style injection in onPageFinished runs as a
        // javascript: URL.
        requireView().findViewById<WebView>(R.id.wvContent).settings.run {
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"
        }

        requireView().findViewById<WebView>(R.id.wvContent).webViewClient = object : WebViewClient() {
            // The style tag is appended only after the page finishes, when the head element exists
            // for the script to find.
            override fun onPageFinished(view: WebView, url: String?) {
                view.loadUrl(buildStyleInjectionScript())
                super.onPageFinished(view, url)
            }

            // Returning true stops the WebView from navigating; each non-null link is handed to
            // openUrl instead.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null) {
                    this@FeedsDetailFragment.openUrl(url)
                }
                return true
            }
        }

        // Relative references in the HTML resolve against this asset base URL, and a null
        // description loads as an empty page.
        requireView().findViewById<WebView>(R.id.wvContent).loadDataWithBaseURL("file:///android_asset/fonts/MMCOFFICE-Regular.ttf", description ?: "", "text/html; charset=utf-8", "UTF-8", null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun showPdfViewer(pdf: String?) {
        requireView().findViewById<WebView>(R.id.wvContent).isGone = true
        // The PDF address is URL-encoded so its own query characters stay inside the viewer's url
        // parameter; a null pdf becomes an empty value.
        val pdfUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" +
            URLEncoder.encode(pdf.orEmpty(), "UTF-8")
        requireView().findViewById<WebView>(R.id.wvContent).loadUrl(pdfUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getParcelable yields null when "data" is missing, and model then stays null for the
        // whole fragment.
        model = arguments?.getParcelable("data")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_feed_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFeedDetail()
        observeLikeState()

        // Detail loading only runs when an id argument exists; otherwise the screen shows only
        // what the parcelable model holds.
        if (arguments?.containsKey("id") == true) {
            arguments?.getString("id")?.let { id ->
                val category = model?.category
                // Throws IllegalArgumentException with this message when model or its category is
                // null.
                requireNotNull(category) { "Category must not null" }

                launch {
                    // Mirrors the click routing: Infographic items are loaded by numeric id, and
                    // all others by category used as the router plus the string id.
                    if (category != "Infographic") {
                        viewModel.loadDetailFeeds(router = category, id = id)
                    } else {
                        viewModel.loadDetailInfoGraphic(id.toInt())
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * tag returns this same fully qualified class name.
         */
        val TAG = FeedsDetailFragment::class.java.name
        val tag: String get() = TAG

        /**
         * Callers are expected to put the parcelable item under "data" and the id string under
         * "id" in the bundle.
         */
        fun newInstance(bundle: Bundle?) =
            FeedsDetailFragment().apply {
                arguments = bundle
            }
    }
}
