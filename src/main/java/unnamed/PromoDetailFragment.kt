/*
 * Shows a promotion banner's detail screen: photo, title, formatted date, a divider and a WebView
 * rendering the banner's HTML description with a bundled stylesheet injected after each load.
 * newInstance packs a banner and an id into arguments, and onCreate reads the banner back.
 * onCreateView then draws a non-null banner at once, or has the view model fetch it by id and
 * redraws on each bannerDataLive emission. On that fetch path showLoading ties a spinner dialog to
 * the view model's loading state. Links tapped in the WebView never navigate inside it.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bumptech.glide.Glide
import id.co.sellara.mitsubishimotors.base.activity.BaseActivity
import id.co.sellara.mitsubishimotors.base.interfaceutil.Itoolbar
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import java.io.InputStream
import org.jetbrains.anko.*
import org.jetbrains.anko.support.v4.UI
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PromoDetailFragment : DialogFragmentType() {

    /**
     * Filled in onCreate from the "data" argument; when it stays null, onCreateView takes the
     * fetch-by-id path instead of drawing it directly.
     */
    private var banner: BannerModel.Data? = null

    companion object {
        private val CLASS_NAME: String = PromoDetailFragment::class.java.name

        /**
         * Returns the fully qualified class name, so every instance shares one tag for fragment
         * transactions.
         */
        fun getTag(): String {
            return CLASS_NAME
        }

        /**
         * Stores the banner under "data" and the id under "id_banner"; onCreate and onCreateView
         * read those same keys, so a rename has to change both sides. Either argument may be null.
         */
        fun newInstance(banner: BannerModel.Data?, id: String?): PromoDetailFragment {
            val fragment = PromoDetailFragment()
            fragment.arguments = bundleOf(
                "data" to banner, "id_banner" to id)
            return fragment
        }
    }

    /**
     * Resolved through Koin on first use, in onCreateView's fetch path or in showLoading; the NONE
     * mode skips locking, so it relies on those calls coming from the main thread.
     */
    private val viewModel : FeedsViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<FeedsViewModel>() }

    // Builds a javascript URL that injects the bundled style.css into the page head
    private fun buildStyleScript(): String {
        val content: String
        // Reads the stylesheet from assets on every call; when the fragment has no context the
        // result is an empty string.
        val inputStream: InputStream? = context?.assets?.open("style.css")

        // NO_WRAP keeps the Base64 text on one line so it fits inside the single-line javascript:
        // URL; the page decodes it with window.atob and appends it to the head as a style element.
        content = if (inputStream != null) {
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()


            "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.innerHTML = window.atob('" + Base64.encodeToString(buffer, Base64.NO_WRAP) + "');parent.appendChild(style)})()"
        } else {
            ""
        }

        return content
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is set only when the host implements Itoolbar, but the next step casts the
        // host to BaseActivity without a check, so any other host throws ClassCastException here.
        if (activity is Itoolbar)
            (activity as Itoolbar).setToolbarTitle("Special Promo Detail")

        (activity as BaseActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_black_24)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so the branch chosen there depends on this read; a missing or
        // null "data" argument leaves banner null.
        banner = arguments?.getParcelable("data")
        val id_promo = arguments?.getString("id_banner")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return if (banner != null) {
            // Anko's UI builder creates the view tree in the fragment's context, and .view returns
            // its root, the scroll view, as the fragment's view.
            UI {
                scrollView {
                    backgroundColorResource = R.color.colorBackground
                    linearLayout {
                        orientation = LinearLayout.VERTICAL
                        imageView {
                            adjustViewBounds = true
                            Glide.with(this).load(banner?.photo).into(this)
                        }.lparams(matchParent, wrapContent)
                        textView {
                            typeface = ResourcesCompat.getFont(context, R.font.light)
                            textSize = 19f
                            applyCustomFont(this)
                            textColorResource = R.color.colorSecondary
                            text = banner?.title
                            topPadding = dip(16)
                            leftPadding = dip(16)
                            rightPadding = dip(16)
                        }
                        textView {
                            typeface = ResourcesCompat.getFont(context, R.font.light)
                            textSize = 13f
                            applyCustomCaptionFont(this)
                            text =
                                banner?.start_date?.let { StringCommon.formatDate(it) }
                            leftPadding = dip(16)
                            rightPadding = dip(16)
                        }

                        view {
                            backgroundColorResource = R.color.colorSecondary
                        }.lparams(matchParent, dip(0.5f)) {
                            topMargin = dip(16)
                            bottomMargin = dip(16)
                        }

                        webView {
                            val settings = this.settings
                            // JavaScript must stay on for the style script injected in
                            // onPageFinished to run; the three file-access flags are turned off.
                            settings.javaScriptEnabled = true
                            settings.defaultTextEncodingName = "utf-8"
                            settings.allowFileAccess = false
                            settings.allowFileAccessFromFileURLs = false
                            settings.allowUniversalAccessFromFileURLs = false

                            webViewClient = object: WebViewClient(){
                                // Runs after every finished load and evaluates the javascript: URL
                                // from buildStyleScript against the current page, adding the
                                // stylesheet.
                                override fun onPageFinished(view: WebView?, url: String?) {
                                    loadUrl(buildStyleScript())
                                    Logger2.log("cek url promo 1 = %s", url)
                                    super.onPageFinished(view, url)
                                }

                                @SuppressLint("QueryPermissionsNeeded")
                                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                                    Logger2.log("cek url promo 2 = %s", url)
                                    if(url != null){
                                        if (url.startsWith("tel:")){
                                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                            try {
                                                startActivity(intent)
                                            } catch (e: ActivityNotFoundException) {
                                                Logger2.log("cek url no activity $url")
                                            }
                                            view?.reload()
                                        }else{
                                            ctx.browse(url, false)
                                        }
                                    }
                                    return true
                                }
                            }

                            // A null description loads an empty page rather than failing.
                            val replace = banner?.description ?: ""
                            // The HTML gets a base URL inside the app's asset fonts folder, so
                            // relative references in it, such as a bare font file name, resolve
                            // within that folder.
                            loadDataWithBaseURL("file:///android_asset/fonts/MMCOFFICE-Regular.ttf", replace , "text/html; charset=utf-8", "UTF-8", null)

                            Logger2.log("cek url promo 3 = %s",  banner?.description)
                        }.lparams(matchParent, wrapContent) {
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                        }

                    }.lparams(matchParent, matchParent)
                }
            }.view
        }else {

            // Requests the banner by id; a missing id becomes 0, while a non-numeric id throws
            // NumberFormatException from toInt.
            viewModel.getBannerPromoById(arguments?.getString("id_banner")?.toInt() ?: 0)

            UI {
                scrollView {
                    // Observed with the view lifecycle owner, so updates stop once the view is
                    // destroyed; each emitted banner rebuilds the whole content tree from data
                    // instead of banner.
                    viewModel.bannerDataLive.observe(viewLifecycleOwner) { data ->
                        // A scroll view holds one child: each emitted banner replaces the last.
                        removeAllViews()
                        backgroundColorResource = R.color.colorBackground
                        linearLayout {
                            orientation = LinearLayout.VERTICAL
                            imageView {
                                adjustViewBounds = true
                                Glide.with(this).load(data.photo).into(this)
                            }.lparams(matchParent, wrapContent)
                            textView {
                                typeface = ResourcesCompat.getFont(context, R.font.light)
                                textSize = 19f
                                applyCustomFont(this)
                                textColorResource = R.color.colorPrimaryText
                                text = data.title
                                topPadding = dip(16)
                                leftPadding = dip(16)
                                rightPadding = dip(16)
                            }
                            textView {
                                typeface = ResourcesCompat.getFont(context, R.font.light)
                                textSize = 13f
                                applyCustomCaptionFont(this)
                                text =
                                    data.end_date?.let { StringCommon.formatDate(it) }
                                leftPadding = dip(16)
                                rightPadding = dip(16)
                            }

                            view {
                                backgroundColorResource = R.color.colorSecondary
                            }.lparams(matchParent, dip(0.5f)) {
                                topMargin = dip(16)
                                bottomMargin = dip(16)
                            }

                            webView {
                                val settings = this.settings
                                settings.javaScriptEnabled = true
                                settings.defaultTextEncodingName = "utf-8"
                                settings.allowFileAccess = false
                                settings.allowFileAccessFromFileURLs = false
                                settings.allowUniversalAccessFromFileURLs = false
                                // Same link handling and style injection as the direct path: every
                                // URL is consumed, tel: links go to the dialer, others to the
                                // browser.
                                webViewClient = object : WebViewClient() {
                                    override fun onPageFinished(view: WebView?, url: String?) {
                                        loadUrl(buildStyleScript())
                                        Logger2.log("cek url promo 1 = $url")
                                        super.onPageFinished(view, url)
                                    }

                                    @SuppressLint("QueryPermissionsNeeded")
                                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                                        Logger2.log("cek url promo 2 = $url")
                                        if(url != null){
                                            if (url.startsWith("tel:")){
                                                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                                try {
                                                    startActivity(intent)
                                                } catch (e: ActivityNotFoundException) {
                                                    Logger2.log("cek url no activity $url")
                                                }
                                                view?.reload()
                                            }else{
                                                ctx.browse(url, false)
                                            }
                                        }
                                        return true
                                    }
                                }

                                val replace = data.description ?: ""
                                loadDataWithBaseURL(
                                    "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                                    replace,
                                    "text/html; charset=utf-8",
                                    "UTF-8",
                                    null
                                )

                                Logger2.log("cek url promo 3 = %s", data.description)
                            }.lparams(matchParent, wrapContent) {
                                leftMargin = dip(16)
                                rightMargin = dip(16)
                            }

                        }.lparams(matchParent, matchParent)
                    }
                }
                // Called while the view is built, after the scroll view is added, to bind the
                // spinner dialog to the loading state for this view's lifetime.
                showLoading()
            }.view
        }
    }

    /**
     * Creates one spinner dialog per call and dismisses it right away, so it stays hidden until
     * the loading state reports true. Touches outside it do not cancel it.
     */
    fun showLoading(message: String = "loading") {
        val dialog = requireActivity().progressDialog(message, null) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }

        dialog.dismiss()

        // Dismisses the dialog when the view is destroyed so its window does not outlive the
        // fragment's view.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss()
        })

        // true shows the dialog and false hides it; the observer is removed with the view
        // lifecycle.
        viewModel.getLoadingStateData().observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) dialog.show()
            else dialog.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
