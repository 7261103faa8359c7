/*
 * Shows the cost-estimation page of a real-time service booking: it renders the estimate, the
 * coupon and the complaint note from intent extras, loads a disclaimer, and sends the booking once
 * the user taps Book Now. onCreate inflates the layout and then calls setupViews,
 * observeBookingResult and observeDisclaimer in that order. All data reaches the screen either
 * from the launching intent or through RealtimeBookingViewModel LiveData, and every view is looked
 * up again with findViewById when it is needed. Both observers share one rule: an EmptyResource
 * result hides the spinner and offers a login dialog.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import java.text.DecimalFormat
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import unnamed.BaseBindingActivity
import unnamed.ClickThrottleListener
import unnamed.CostEstimationAdapter
import unnamed.CostEstimationDetailAdapter
import unnamed.RealtimeBookingViewModel
import unnamed.VoucherDialogFragment
import unnamed.alert
import unnamed.askPermissions
import unnamed.navigate
import unnamed.setIconRes
import unnamed.setMessage
import unnamed.setNegativeButton
import unnamed.setPositiveButton

class RealTimeServiceBookingEstimasiHargaBackUpActivity : BaseBindingActivity<RealtimeBookingViewModel>() {
    /**
     * Koin resolves the view model with this activity as both store owner and state-registry
     * owner; LazyThreadSafetyMode.NONE skips locking, so the first access must come from the main
     * thread, as it does in onCreate.
     */
    override val viewModel: RealtimeBookingViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            null,
            null,
            { ViewModelOwner.from(this, this) },
            RealtimeBookingViewModel::class,
            null
        )
    }
    /**
     * Lists every detail row of every summary, fed into rv_cost_details.
     */
    private val detailsAdapter = CostEstimationDetailAdapter()
    /**
     * Lists one row per summary, fed into rv_cost_summary.
     */
    private val summaryAdapter = CostEstimationAdapter()
    /**
     * Starts empty and is filled only by setupViews, which onCreate calls once per instance.
     */
    private val detailsList =
        mutableListOf<RTBCostEstimationResultModel.DetailsModuleEstimation>()

    /**
     * Unlike the dialog path below, this calls navigate with true and then closes this screen.
     */
    override fun navigateToLogin() {
        navigate(REAL_TIME_LOGIN_DEEPLINK, true)
        finish()
    }

    /**
     * Offered whenever an observer gets an EmptyResource; "yes" opens the login deeplink without
     * finishing this activity, and "no" only dismisses the dialog.
     */
    private fun showLoginDialog() {
        alert {
            setIconRes(R.drawable.ic_alert)
            setPositiveButton(android.R.string.yes) {
                // The qualified this is needed because inside the alert builder a plain this
                // refers to the builder receiver, not the activity.
                this@RealTimeServiceBookingEstimasiHargaBackUpActivity.navigate(REAL_TIME_LOGIN_DEEPLINK)
            }
            setNegativeButton(android.R.string.no) {
                it.dismiss()
            }
        }.show()
    }

    /**
     * Requests the disclaimer and renders it in a WebView; the pb_loading2 spinner tracks this
     * request, separately from the booking spinner pb_loading.
     */
    private fun observeDisclaimer() {
        // The fetch is started before observing, so any value already held by disclaimerLive is
        // also delivered once the observer attaches.
        viewModel.getRealtimeBookingDisclaimer()
        val favourite = viewModel.disclaimerLive

        favourite.observe(this) {
            when (it) {
                is RealtimeBookingViewModel.Resource.LoadingResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading2)
                    loading.visibility = View.VISIBLE
                }

                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading2)
                    loading.visibility = View.GONE

                    val data = it.data

                    val disclaimer = data?.disclaimer

                    // A null response or a blank disclaimer hides the whole cl_disclaimer block,
                    // so no empty WebView is left on screen.
                    if (disclaimer.isNullOrEmpty()) {
                        this.findViewById<ConstraintLayout>(R.id.cl_disclaimer).visibility = View.GONE
                    } else {
                        this.findViewById<ConstraintLayout>(R.id.cl_disclaimer).visibility = View.VISIBLE
                        // Removing only the exact <b> and </b> tags strips bold markup; other
                        // tags, and bold tags with attributes, pass through unchanged.
                        val stripped = disclaimer.replace("<b>", "").replace("</b>", "")
                        val webView = this.findViewById<WebView>(R.id.wv_disclaimer)
                        // Every CSS rule sets a transparent background and white text, so this
                        // WebView colour is what shows behind the disclaimer.
                        webView.setBackgroundColor(Color.parseColor("#1C75BB"));
                        val mimeType = "text/html; charset=utf-8"
                        val encoding = "UTF-8"
                        // The inline CSS forces the asset font MMC, 12px, left-aligned white text
                        // on every p and span, overriding any inline styles the server HTML
                        // carries.
                        val html = "<html><head><style>" + "@font-face {\n" +
                                "    font-family: 'MMC';\n" +
                                "    src: url('file:///android_asset/fonts/MMCOFFICE-Regular.ttf');\n" +
                                "    font-weight: normal;\n" +
                                "    font-style: normal;\n" +
                                "} p {\n" +
                                "        text-align: left !important;\n" +
                                "        font-size: 12px !important;\n" +
                                "        color : rgb(255, 255, 255) !important;\n" +
                                "        font-family: 'MMC' !important;\n" +
                                "       \tbackground-color: transparent !important;\n" +
                                "        } \n" +
                                "        span {\n" +
                                "        text-align: left !important; \n" +
                                "        font-size: 12px !important;\n" +
                                "        font-family: 'MMC' !important;\n" +
                                "    \tcolor : rgb(255, 255, 255) !important;\n" +
                                "        background-color: transparent !important;\n" +
                                "    \t}\n" +
                                "        </style></head><body>" + stripped + "</body></html>"

                        webView.loadDataWithBaseURL(
                            "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                            html,
                            mimeType,
                            encoding,
                            null
                        )
                    }
                }

                is RealtimeBookingViewModel.Resource.ErrorResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading2)
                    loading.visibility = View.GONE
                }

                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading2)
                    loading.visibility = View.GONE
                    // EmptyResource is the only state that also prompts for login; an error just
                    // hides the spinner without any message.
                    showLoginDialog()
                }
            }
        }
    }


    /**
     * Mirrors the booking request state on btn_book_now: the button is disabled and reads
     * "Loading..." while the request runs, and every other state enables it and restores "Book
     * Now".
     */
    private fun observeBookingResult() {
        val bookingResultLive = viewModel.createBookingResult
        bookingResultLive.observe(this) {
            when (it) {
                is RealtimeBookingViewModel.Resource.LoadingResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading)
                    loading.visibility = View.VISIBLE
                    val bookNow = this.findViewById<AppCompatButton>(R.id.btn_book_now)
                    bookNow.isEnabled = false
                    bookNow.text = "Loading..."
                }

                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading)
                    loading.visibility = View.GONE

                    val bookNow = this.findViewById<AppCompatButton>(R.id.btn_book_now)
                    bookNow.isEnabled = true
                    bookNow.text = "Book Now"

                    // The dialog gets the original PostBooking extra, not the response; the
                    // response only decides whether the dialog appears.
                    val bookingData =
                        intent?.getParcelableExtra<RtbCreateBookingPostModule>("PostBooking")
                    val data = it.data

                    // A success that carries null data resets the button but shows nothing else.
                    if (data != null) {
                        val dialogFragmentBooking =
                            VoucherDialogFragment.newInstance(bundleOf("data" to bookingData,"dealerName" to intent.getStringExtra("dealerName")))
                        dialogFragmentBooking.show(
                            this.supportFragmentManager,
                            "Accessories"
                        )

                    }
                }

                is RealtimeBookingViewModel.Resource.ErrorResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading)
                    loading.visibility = View.GONE
                    val bookNow = this.findViewById<AppCompatButton>(R.id.btn_book_now)
                    bookNow.isEnabled = true
                    bookNow.text = "Book Now"
                    // The error message from the resource is shown as-is via showMessage.
                    val errorMsg = it.message
                    showMessage(errorMsg)
                }

                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    val loading = this.findViewById<ProgressBar>(R.id.pb_loading)
                    loading.visibility = View.GONE
                    val bookNow = this.findViewById<AppCompatButton>(R.id.btn_book_now)
                    bookNow.isEnabled = true
                    bookNow.text = "Book Now"
                    // The button is reset before the dialog appears, so the user can tap Book Now
                    // again after logging in.
                    showLoginDialog()

                }
            }
        }
    }

    /**
     * Reads the estimate, the booking payload, the coupon name, the complaint note and booking_id
     * from the intent. The ListAccessories and ListService extras are read but not used anywhere
     * below.
     */
    private fun setupViews() {
        val costEstimation =
            intent?.getParcelableExtra<RTBCostEstimationResultModel.Data>("ListCostEstimation")
        val bookingData =
            intent?.getParcelableExtra<RtbCreateBookingPostModule>("PostBooking")
        val costAccessories =
            intent?.getParcelableArrayListExtra<Parcelable>("ListAccessories")

        val serviceDetail =
            intent?.getParcelableArrayListExtra<Parcelable>("ListService")
        // Example: with a comma grouping separator, a total of 1500000 formats as "Rp 1,500,000",
        // and the replace below turns it into "Rp 1.500.000".
        val format = DecimalFormat("Rp #,###")


        val total = costEstimation?.total

        // A missing estimate or total hides the price and shows tv_total_price_empty instead; the
        // non-null branch leaves that empty label to the layout.
        total?.let {
            this.findViewById<TextView>(R.id.tv_total_price).text = format.format(total).replace(",", ".")
            this.findViewById<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
        } ?: run {
            this.findViewById<TextView>(R.id.tv_total_price).visibility = View.GONE
            this.findViewById<TextView>(R.id.tv_total_price_empty).visibility = View.VISIBLE
        }
        val backButton = this.findViewById<Toolbar>(R.id.toolbar_realtime)
        // The whole toolbar acts as a back button, and its clicks go through
        // ClickThrottleListener.
        backButton.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                this@RealTimeServiceBookingEstimasiHargaBackUpActivity.onBackPressed()
            }
        })
        val bookNow = this.findViewById<AppCompatButton>(R.id.btn_book_now)
        val act = this@RealTimeServiceBookingEstimasiHargaBackUpActivity
        val q = bookingData


        // Booking first passes through a calendar read/write permission request; the booking call
        // is made only inside setOnFinish.
        bookNow.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                askPermissions(
                    act, arrayOf(
                        android.Manifest.permission.READ_CALENDAR,
                        android.Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    setOnFinish {
                        if (q != null) {
                            // A missing or empty booking_id blocks the request with a message,
                            // even when the booking payload is present.
                            if (intent.getStringExtra("booking_id").isNullOrEmpty()) {
                                showMessage("Mohon maaf priksa kembali data dealer yang di pilih")
                            } else {
                                // The payload is sent to updateBookingNow together with the
                                // existing booking_id; this screen observes createBookingResult
                                // for the outcome.
                                act.intent.getStringExtra("booking_id")?.let { bookingId ->
                                    viewModel.updateBookingNow(
                                        q,
                                        bookingId
                                    )
                                }
                            }
                        } else {
                            // Reached when the PostBooking extra is absent; nothing is sent.
                            showMessage("data booking kosong")
                        }
                    }

                    // When permission must be asked again, "yes" calls retry on the request
                    // object, and "no" closes the whole screen.
                    setOnRequest {
                        act.alert {
                            setMessage("Anda harus memperbolehkan aplikasi mengakses Calender")
                            setPositiveButton(android.R.string.yes) { _ ->
                                it.retry()
                            }
                            setNegativeButton(android.R.string.no) { dialog ->
                                act.finish()
                            }
                        }.show()
                    }
                }


            }
        })

        // Both lists use vertical LinearLayoutManagers and keep the adapter instances held as
        // fields.
        val costRecyclerView = findViewById<RecyclerView>(R.id.rv_cost_details)
        costRecyclerView.layoutManager = LinearLayoutManager(this)

        costRecyclerView.adapter = detailsAdapter

        val costRecyclerView2 = findViewById<RecyclerView>(R.id.rv_cost_summary)
        costRecyclerView2.layoutManager = LinearLayoutManager(this)


        costRecyclerView2.adapter = summaryAdapter

        // The text is set first, and a null or empty coupon name then hides the icon, the label
        // and the name together.
        this.findViewById<TextView>(R.id.tv_coupon_name).text = intent.getStringExtra("coupon_name")

        if (intent.getStringExtra("coupon_name").isNullOrEmpty()) {
            this.findViewById<ImageView>(R.id.iv_coupon).visibility = View.GONE
            this.findViewById<TextView>(R.id.tv_coupon_label).visibility = View.GONE
            this.findViewById<TextView>(R.id.tv_coupon_name).visibility = View.GONE
        }

        val cat33 = this.findViewById<TextView>(R.id.tv_note_keluhan)
        // A missing complaint note shows "-" rather than an empty field.
        cat33.text = intent.getStringExtra("note_keluhan") ?: "-"

        if (costEstimation != null) {

            // Flattens the details in summary order; summaries with null details add nothing.
            // Example: summaries holding 2 and 3 details give 5 rows.
            costEstimation.summaries?.forEach { it ->
                it.details?.let { details -> detailsList.addAll(details) }
            }
            detailsAdapter.setItems(detailsList)

            // A null summaries list leaves the summary adapter untouched, but the empty
            // placeholders below are still hidden because the estimate itself exists.
            costEstimation.summaries?.let {
                summaryAdapter.setSummaries(
                    it
                )
            }

            this.findViewById<LinearLayout>(R.id.ll_empty_details).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.ll_empty_summary).visibility = View.GONE
        } else {
            // With no estimate at all, both lists stay empty and both placeholders are shown.
            this.findViewById<LinearLayout>(R.id.ll_empty_details).visibility = View.VISIBLE
            this.findViewById<LinearLayout>(R.id.ll_empty_summary).visibility = View.VISIBLE

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because every helper looks views up with
        // findViewById.
        setContentView(R.layout.esti_backup)
        setupViews()
        observeBookingResult()
        observeDisclaimer()
    }

    companion object {
        /**
         * Used by both login paths, navigateToLogin and the yes button in showLoginDialog.
         */
        private const val REAL_TIME_LOGIN_DEEPLINK = "sellara://login"
    }
}
