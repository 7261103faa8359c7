/*
 * Shows one feed item as a detail screen, built in code with Anko inside a scroll view: a title, a
 * video area and the item's HTML description. onCreate reads the item from the "data" argument,
 * and every view in onCreateView reads that same field, so the item must be in the arguments
 * before the fragment is created. The video area plays the item's url in a VideoView when one is
 * present, and otherwise loads the item's data as a YouTube video id. The description WebView
 * restyles each finished page with the script from buildStyleScript and sends link taps to the
 * external browser.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.MediaController
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemDetailFeedsModel
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.browse
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.videoView
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class FeedsVideoFragment : BaseFragment() {

    /**
     * Set once in onCreate. When it is null, the title is empty, the YouTube branch is chosen with
     * nothing to load, and the WebView loads an empty description.
     */
    private var feedItem: ItemDetailFeedsModel? = null

    // Builds a script that injects assets/style.css into the loaded page as a <style> element
    private fun buildStyleScript(): String {
        // Reads the whole asset into memory. With no context the chain yields null and the method
        // returns an empty string.
        val buffer = context?.assets?.open("style.css")?.let { s ->
            val data = ByteArray(s.available())
            s.read(data)
            s.close()
            data
        }

        buffer?.let {
            // NO_WRAP keeps the Base64 text on one line so it fits inside the single-quoted
            // JavaScript string, and window.atob decodes it back in the page.
            val encoded = Base64.encodeToString(it, Base64.NO_WRAP)

            // Passed to loadUrl, this javascript: URL runs the function in the current page and
            // appends the stylesheet to the page's head.
            return "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()"
        }
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must happen before onCreateView reads feedItem. newInstance is where the bundle carrying
        // this key is attached.
        feedItem = arguments?.getParcelable<ItemDetailFeedsModel>("data")

        // Only a host implementing ToolbarHost gets a title, formed as the item's category
        // followed by " Detail".
        if (activity is ToolbarHost) {
            (activity as ToolbarHost).setToolbarTitle("${feedItem?.category} Detail")
        }
    }

    companion object {
        val TAG: String = FeedsVideoFragment::class.java.name
        val tag: String get() = TAG
        /**
         * Callers pass a bundle holding an ItemDetailFeedsModel under "data", the key onCreate
         * reads.
         */
        fun newInstance(bundle: Bundle?) = FeedsVideoFragment().apply {
            arguments = bundle
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return UI {

            scrollView {
                backgroundColorResource = R.color.background_color
                verticalLayout {
                    // Stacks two children: the header block pinned to the parent's top and start,
                    // and the WebView constrained below it through header_layout's id.
                    constraintLayout {
                        verticalLayout {
                            // The WebView's topToBottom constraint points at this id, so the id
                            // must stay set.
                            id = R.id.header_layout
                            ankoView({ TextView(it) }, theme = 0) {
                                typeface = ResourcesCompat.getFont(context, R.font.title_font)
                                textSize = 19f
                                applyTextStyle()
                                textColorResource = R.color.text_color
                                text = feedItem?.title
                                topPadding = dip(16)
                                leftPadding = dip(16)
                                rightPadding = dip(16)
                            }

                            val displayMetrics = ctx.resources.displayMetrics
                            // Gives a 16:9 frame across the screen width, with the integer
                            // division done first: a width of 1080 px gives 1080 / 16 = 67, and 67
                            // × 9 = 603 px.
                            val height = (displayMetrics.widthPixels / 16) * 9

                            // A non-empty url selects the VideoView, and a null or empty url
                            // selects the YouTube player.
                            if (!feedItem?.url.isNullOrEmpty()) {
                                videoView {
                                    setVideoURI(feedItem?.url?.let { Uri.parse(it) })
                                }.lparams(width = matchParent, height = height) {
                                    topMargin = dip(
                                        10
                                    )
                                }.apply {
                                    // The controller is anchored to this VideoView and drives it,
                                    // giving play and seek controls. start() begins playback as
                                    // soon as the view is built.
                                    val mediaController = MediaController(requireContext())
                                    mediaController.setAnchorView(this)
                                    mediaController.setMediaPlayer(this)
                                    this.setMediaController(mediaController)
                                    start()
                                }
                            } else {
                                ankoView({ YouTubePlayerView(it) }, theme = 0) {

                                    // This ties the player view to the fragment view's lifecycle
                                    // events.
                                    viewLifecycleOwner.lifecycle.addObserver(this)

                                    enableBackgroundPlayback(false)

                                    addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                                        // The player accepts a video only once it reports ready,
                                        // so loading happens here. feedItem.data is used as the
                                        // video id, started at 0 seconds, and nothing loads when
                                        // it is null.
                                        override fun onReady(youTubePlayer: YouTubePlayer) {
                                            feedItem?.data?.let {

                                                youTubePlayer.loadVideo(it, 0f)
                                            }
                                        }
                                    })
                                }.lparams(width = matchParent, height = height) {
                                    topMargin = dip(10)
                                }

                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            startToStart = PARENT_ID
                            topToTop = PARENT_ID
                        }

                        webView {
                            settings.run {
                                // JavaScript must be on, or the style script injected in
                                // onPageFinished would not run.
                                javaScriptEnabled = true
                                defaultTextEncodingName = "utf-8"
                            }

                            webViewClient = object : WebViewClient() {

                                override fun onPageFinished(view: WebView?, url: String?) {
                                    // Injects the stylesheet after each page load, once the page's
                                    // head exists for the script to append to.
                                    loadUrl(buildStyleScript())
                                    super.onPageFinished(view, url)
                                }

                                override fun shouldOverrideUrlLoading(
                                    view: WebView?,
                                    url: String?
                                ): Boolean {
                                    // Every link tap opens in the external browser through Anko's
                                    // browse, with newTask false. Returning true keeps the WebView
                                    // itself on the description.
                                    url?.let {
                                        ctx.browse(it, false)
                                    }
                                    return true
                                }
                            }

                            // The asset-file base URL makes relative references in the HTML
                            // resolve under the assets' fonts folder. A null description loads an
                            // empty page.
                            loadDataWithBaseURL(
                                "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                                feedItem?.description ?: "",
                                "text/html; charset=utf-8",
                                "UTF-8",
                                null
                            )
                        }.lparams(width = matchParent, height = wrapContent) {
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                            topMargin = dip(26)
                            // Places the WebView under the header, whose height depends on which
                            // video view was chosen.
                            topToBottom = R.id.header_layout
                            startToStart = PARENT_ID
                        }
                    }.lparams(width = matchParent, height = matchParent)
                }.lparams(width = matchParent, height = matchParent)
            }
        }.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
