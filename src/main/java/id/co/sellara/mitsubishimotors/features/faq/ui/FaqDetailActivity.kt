/*
 * Shows one FAQ entry passed in through the launch intent, with its title in a text view, its HTML
 * description in a WebView that is restyled with the bundled CSS after loading, and Yes/No links
 * for feedback. The view model fetches the detail by question id. Its faqData LiveData shows or
 * hides the feedback section, and its loadingStateData drives a progress dialog and also hides
 * that section. Links tapped inside the page go to NavigationUtils.openUrl rather than loading in
 * the WebView. Page views and feedback taps are logged through both setMoengageLogEvent and
 * setTdLogEvent.
 */
package id.co.sellara.mitsubishimotors.features.faq.ui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.faq.model.FaqModel
import kotlinx.android.synthetic.main.activity_faq_detail.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.DetailFaqViewModel
import unnamed.FeedbackBottomSheet
import unnamed.NavigationUtils
import unnamed.SafeClickListener
import unnamed.setMoengageLogEvent
import unnamed.setTdLogEvent
import unnamed.gone
import unnamed.linkifyText
import unnamed.progressDialog
import unnamed.visible

class FaqDetailActivity : BaseActivity() {

    private val viewModel: DetailFaqViewModel by viewModel()
    /**
     * This is null when the intent has no extra under DATA_KEY; the title, the request id and the
     * logged attributes then receive null.
     */
    private var faqData: FaqModel.Data? = null
    private lateinit var progressDialog: ProgressDialog

    companion object {
        private val TAG = FaqDetailActivity::class.java.name
        /**
         * The key is the class's fully qualified name followed by "data"; callers get it from
         * getDataKey to put the FaqModel.Data extra.
         */
        private val DATA_KEY = "${TAG}data"
        fun getDataKey() = DATA_KEY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_detail)
        setSupportActionBar(toolbar)

        // This must run before the setup calls below, because each of them reads faqData.
        faqData = intent.getParcelableExtra(DATA_KEY)

        // Both setupProgressDialog and observeLoading register observers on loadingStateData, so
        // each loading change reaches both of them.
        detailFaqObserve()
        setupProgressDialog()
        observeLoading()
        initViews()
        logEvent("Info FAQ Detail")
        logPageView()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar Up arrow goes through the same back handling as the system back button;
        // returning true marks the event as handled.
        onBackPressed()
        return true
    }

    private fun initViews() {
        faqTitle.text = faqData?.title
        setupWebView()

        btnContactUs.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                NavigationUtils.openUrl(this@FaqDetailActivity, "sellara://contactus")
            }
        })

        // The two arrays are given in matching order: "Yes" comes first with the helpful span, and
        // "No" second with the not-helpful span.
        faqIsHelpLink.linkifyText(
            arrayOf("Yes", "No"),
            arrayOf(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        logEvent("Info FAQ Help")

                        // A positive vote goes straight to the view model with no dialog, unlike
                        // the "No" span, which opens a bottom sheet.
                        viewModel.submitFeedback(isHelpfull = "yes")
                        setTdLogEvent("t107066_mymitsubishiapp_infofaqhelp", HelpTdParams)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // This removes the default link underline and colours the word white.
                        ds.isUnderlineText = false
                        ds.color = Color.WHITE
                    }
                },
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val bottomSheetDialogFragment = FeedbackBottomSheet()
                        // The sheet is shown and the not-helpful events are logged only when
                        // fragmentManager is non-null, while the sheet itself is attached to
                        // supportFragmentManager.
                        fragmentManager?.let {
                            logEvent("Info FAQ Not Help")
                            bottomSheetDialogFragment.show(
                                supportFragmentManager,
                                FeedbackBottomSheet.TAG
                            )
                            setTdLogEvent("t107067_mymitsubishiapp_infofaqnothelp", NotHelpTdParams)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        ds.color = Color.WHITE
                    }
                }
            )
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.apply {
            // JavaScript is required because the style injection in onPageFinished runs as a
            // javascript: URL.
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // The styling is applied only after the load, because the script needs the
                // document's head element to exist.
                webView.loadUrl(buildStyleScriptForView())
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Every navigation inside the WebView is cancelled by returning true; non-null
                // URLs are opened through NavigationUtils instead.
                if (url != null) {
                    NavigationUtils.openUrl(this@FaqDetailActivity, url)
                }
                return true
            }
        }

        launch {
            // The description is loaded as HTML data. The base URL points into android_asset, so
            // relative references resolve against the bundled fonts folder.
            webView.loadDataWithBaseURL(
                "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                faqData?.description!!,
                "text/html; charset=utf-8",
                "UTF-8",
                null
            )
        }
    }

    // Builds a script that injects the bundled style.css into the page head
    private fun buildStyleScriptForView(): String {
        val inputStream = assets?.open("style.css")
        if (inputStream != null) {
            // The buffer is sized from available() and filled by a single read call.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            // Base64 with NO_WRAP keeps the CSS on one line and free of quotes that would break
            // the JavaScript string literal; window.atob decodes it in the page, and the script
            // appends it in a style element under head.
            val encoded = Base64.encodeToString(buffer, Base64.NO_WRAP)

            return "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()"
        }
        // This empty string is returned when assets is null, and onPageFinished then passes it to
        // loadUrl.
        return ""
    }

    private fun setupProgressDialog() {
        // This sets up a spinner dialog that does not close when the user touches outside it.
        progressDialog = progressDialog("Submit Feedback..") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
        // This keeps the dialog hidden until loadingStateData first emits true.
        progressDialog.dismiss()
        viewModel.apply {
            loadingStateData.observe(
                this@FaqDetailActivity,
                {
                    if (it) {
                        progressDialog.show()
                    } else {
                        progressDialog.dismiss()
                    }
                }
            )
        }
    }

    private fun observeLoading() {
        // This observer only hides the feedback section; the section is made visible again only by
        // the faqData observer.
        viewModel.loadingStateData.observe(this, { isLoading ->
            if (isLoading) {
                constraintLayout_feedback.gone()
            }
        })
    }

    private fun detailFaqObserve() {
        launch {
            // The id is sent as a String, or as null when faqData or its question_id is null.
            viewModel.getFaqDetail(faqData?.question_id?.toString())
        }

        viewModel.faqData.observe(
            this,
            {
                // A null result or a null feedback flag leaves the section unchanged; false shows
                // it and true hides it.
                it?.feedback?.let { isFeedback ->
                    if (!isFeedback) {
                        constraintLayout_feedback.visible()
                    } else {
                        constraintLayout_feedback.gone()
                    }
                }
            }
        )
    }

    private fun logPageView() {
        setTdLogEvent("t107065_mymitsubishiapp_infofaqdetail", DetailTdParams)
    }

    private fun logEvent(eventName: String) {
        // Every event from this screen carries the same four attributes; faq_id and faq_title are
        // null when no FaqModel.Data was passed in.
        setMoengageLogEvent(eventName) {
            add("current_page" to "FAQ Detail")
            add("success_status" to true)
            add("faq_id" to faqData?.question_id)
            add("faq_title" to faqData?.title)
        }
    }

}
