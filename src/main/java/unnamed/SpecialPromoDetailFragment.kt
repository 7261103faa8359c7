/*
 * Shows one special promo: a single photo or a swipeable photo gallery, a title, a local date and
 * an HTML description in a WebView. The promo either comes as a parcelable inside the arguments
 * when the id is 0, or is fetched by id through SpecialPromoViewModel. Each value from the view
 * model's detail LiveData redraws the whole screen, and its loading state shows or hides a spinner
 * dialog. Drawing needs the inflated view, so it runs from onViewCreated and from observers bound
 * to viewLifecycleOwner.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bumptech.glide.Glide
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.specialevent.model.SpecialPromoModel
import kotlinx.android.synthetic.main.fragment_promo_detail.*
import org.jetbrains.anko.progressDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class SpecialPromoDetailFragment : BaseFragment() {

    private val viewModel: SpecialPromoViewModel by viewModel()

    companion object {
        private val TAG = SpecialPromoDetailFragment::class.java.name
        private val DATA_KEY = "${TAG}_data"
        private val ID_KEY = "id_promo"

        // data must be a bundle that holds the promo parcelable under DATA_KEY again, because
        // onCreate reads it from there; idPromo must be a decimal string or null.
        fun newInstance(data: Bundle?, idPromo: String?): BaseFragment = SpecialPromoDetailFragment().apply {
            arguments = bundleOf(
                DATA_KEY to data,
                ID_KEY to idPromo
            )
        }
    }

    private var promoData: SpecialPromoModel.Data? = null

    /**
     * 0 means draw from the arguments data; any other value is an id to fetch, for example idPromo
     * "12" gives 12.
     */
    private var promoId: Int? = 0

    fun showLoading(msg:String = "loading"){
        // The Anko builder returns a dialog that is already shown, so it is dismissed at once and
        // is shown again only while loadingStateData is true.
        val dialog = requireActivity().progressDialog(msg, null) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }

        dialog.dismiss()

        // Dismisses the dialog when the view is destroyed, so it does not stay on screen after the
        // view is gone.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss()
        })

        viewModel.loadingStateData.observe(viewLifecycleOwner){ state ->
            if(state){
                dialog.show()
            }else{
                dialog.dismiss()
            }
        }
    }

    /**
     * Used when the promo has zero or one photo; it loads the single photo field, not the photos
     * list.
     */
    private fun showSingleImage() {
        promoImage.visibility = getVisibleVisibility()
        sliderContainer.visibility = getHiddenVisibility()

        Glide.with(promoImage)
            .load(promoData?.photo)
            .into(promoImage)
    }

    private fun setUpImageSlider() {
        promoImage.visibility = getHiddenVisibility()
        sliderContainer.visibility = getVisibleVisibility()

        // A missing promo or a missing photo list counts as 0 pages.
        val size = promoData?.photos?.size ?: 0

        with(imagePager) {
            val fragmentManager = childFragmentManager
            // The adapter is built only on the first call, so its page count comes from the first
            // photo list seen; later calls reuse it.
            if (adapter == null) {
                val pagerAdapter = TabPagerAdapter(size, fragmentManager)

                if (promoData != null) {
                    // Each page reads the promoData field when it is created, so it shows whatever
                    // promo the field holds at that moment.
                    pagerAdapter.setPageFactory { position ->
                        ImagePreviewFragment.factory.newInstance(
                            promoData!!.photos[position]
                        ) to "gallery"
                    }
                }

                adapter = pagerAdapter
            }
        }

        // observePromo hides the indicator first, so it comes back only for galleries.
        pageIndicator.visibility = View.VISIBLE
        pageIndicator.setViewPager(imagePager)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupDescriptionWebView() {
        descriptionWebView.settings.apply {
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"
        }

        descriptionWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // After every page load the stylesheet from assets is injected; a null or empty
                // script is skipped.
                val script = buildStyleScript()

                if (script?.isNotEmpty() == true) {
                    val style = buildStyleScript()
                    if (style != null) {
                        descriptionWebView.loadUrl(style)
                    }
                }

                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                url?.let {
                    openUrl(this@SpecialPromoDetailFragment, it)
                }
                // Returning true keeps the WebView from navigating; every link is passed to
                // openUrl instead.
                return true
            }
        }

        // A missing description loads an empty page.
        val dataBody = promoData?.description ?: ""

        // Relative URLs inside the description resolve against the app's asset fonts folder.
        descriptionWebView.loadDataWithBaseURL(
            "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
            dataBody,
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The outer bundle comes from the arguments and the promo parcelable from inside it, both
        // stored under DATA_KEY.
        promoData = arguments?.getBundle(DATA_KEY)?.getParcelable(DATA_KEY)
        val id = arguments?.getString(ID_KEY)
        // A null id gives 0, so the screen draws from the passed data.
        promoId = id?.toInt() ?: 0
        Logger2.log("cek id = $promoId");
        if (activity is Itoolbar) {
            (activity as Itoolbar).setToolbarTitle("Special Promo Detail")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.fragment_promo_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreenView("page_specialpromo_detail")

        // With id 0 the screen is drawn at once from the arguments data, before any observer
        // fires.
        if(promoId==0){
            val size = promoData?.photos?.size ?: 0

            if (size > 1) setUpImageSlider() else showSingleImage()

            titleText.text = promoData?.title
            dateText.text = promoData?.start_date?.toDateLocal()
            setupDescriptionWebView()
        }

        // Called in both cases, so the detail observer and the loading dialog are always attached.
        loadPromoData()

    }

    private fun loadPromoData() {
        // Only a nonzero id starts a fetch; with 0 nothing is requested, but detail is still
        // observed.
        if(promoId==null || promoId!=0){
            viewModel.loadSpecialPromoById(promoId ?: 0)
        }
        observePromo()
        showLoading()
    }

    private fun observePromo() {
        // Each emitted promo replaces promoData and redraws the image, title, date and
        // description, then logs a view event.
        viewModel.detail.observe(viewLifecycleOwner) {
            promoData = it
            // Hidden here so that a single-image promo leaves it hidden; setUpImageSlider shows it
            // again.
            pageIndicator.visibility = View.GONE

            val size = it?.photos?.size ?: 0

            if (size > 1) setUpImageSlider() else showSingleImage()

            titleText.text = promoData?.title
            dateText.text = promoData?.start_date?.toDateLocal()

            setupDescriptionWebView()
            trackView(it)
        }
    }


    /**
     * Sends one view event to two analytics loggers; a null promo sends a null promo_id and the
     * text "null" as promo_name_clicked.
     */
    private fun trackView(data: SpecialPromoModel.Data?) {
        setMoengageLogEvent("Promo Detail") {
            add("current_page" to "Promo Detail")
            add("success_status" to true)
            add("promo_id" to data?.promo_id)
        }

        setTdLogEvent("t107015_mymitsubishiapp_promodetail") {
            add("current_page" to "promodetail")
            add("promo_name_clicked" to data?.title.toString())
            add("user_id" to UserSession.userId)
        }
    }

    /**
     * Reads style.css from assets and wraps it in a javascript: URL that adds a style element to
     * the page head when it is loaded.
     */
    private fun buildStyleScript(): String? {
        val inputStream = context?.assets?.open("style.css")

        if (inputStream != null) {
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()

            // String-ify the script byte-array using BASE64 encoding !!!
            val encoded = Base64.encodeToString(buffer, Base64.NO_WRAP)
            // The CSS is sent base64-encoded and decoded in the page by atob, so quotes or
            // newlines in it cannot break the script's string literal.
            return "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()"
        }
        // Returns an empty string when no context is attached, which onPageFinished treats as
        // nothing to inject.
        return ""
    }

    /**
     * GONE removes the view from the layout, so it leaves no blank space.
     */
    private fun getHiddenVisibility() = View.GONE

    private fun getVisibleVisibility() = View.VISIBLE
}
