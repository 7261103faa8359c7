/*
 * Shows the price estimate and booking summary for a realtime service booking, then lets the user
 * confirm it. onCreate fills the screen from intent extras (PostBooking, ListCostEstimation,
 * dealerName, booking_id, coupon_name and others) and wires the click handlers. It also subscribes
 * to two view-model streams: one for the disclaimer HTML and one for the booking result. The book
 * button starts viewModel.updateBookingNow, and the outcome comes back through
 * createBookingResult. On success that path can write a calendar event and then shows a voucher
 * dialog. A shared loadingDialog built in initShowDialogV2 is shown and hidden by the booking
 * observer.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.CalendarContract
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.webkit.WebView
import android.widget.CheckBox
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
import androidx.transition.Slide
import androidx.transition.TransitionManager
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseBindingActivity
import unnamed.BookingConfirmDialog
import unnamed.ClickThrottleListener
import unnamed.CostEstimationAdapter
import unnamed.CostEstimationDetailAdapter
import unnamed.Logger
import unnamed.RealtimeBookingDisclaimerDialog
import unnamed.RealtimeBookingViewModel
import unnamed.RealtimeBookingViewModel.Resource.EmptyResource
import unnamed.RealtimeBookingViewModel.Resource.ErrorResource
import unnamed.RealtimeBookingViewModel.Resource.LoadingResource
import unnamed.RealtimeBookingViewModel.Resource.SuccessResource
import unnamed.TermsDialogFragment
import unnamed.VoucherDialogFragment
import unnamed.askPermissions
import unnamed.buildAlertDialog
import unnamed.navigate
import java.text.DecimalFormat
import java.util.Calendar
import java.util.TimeZone

class RealTimeServiceBookingEstimasiHargaActivity :
    BaseBindingActivity<RealtimeBookingViewModel>() {

    /**
     * Resolved through Koin's viewModel delegate, so the same instance is kept across
     * configuration changes and used by every observer in this screen.
     */
    override val viewModel: RealtimeBookingViewModel by viewModel()

    /**
     * Stays null until initShowDialogV2 runs; until then the show and dismiss helpers below do
     * nothing because of the safe calls.
     */
    private var loadingDialog: AlertDialog? = null
    private fun displayLoadingDialog() {
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun redirectToLogin() {
        navigate(this, "sellara://login", true)
        finish()
    }
    /**
     * Both flags start true and are inverted by each toggle call, so each click alternates between
     * hiding and showing its section.
     */
    private var basicInfoExpanded = true
    private var basicEstimationExpanded = true

    /**
     * Called with the current flag: true hides clBasicInfoContent and sets the up arrow, false
     * shows it and sets the down arrow. The Slide transition is started on the parent
     * clBasicInformation before the visibility change, so the change animates from the top over
     * 600 ms.
     */
    private fun toggleBasicInfoSection(isExpanded: Boolean) {
        val transition = Slide(Gravity.TOP)
        transition.setDuration(600)

        transition.addTarget(R.id.clBasicInfoContent)

        if (isExpanded) {
            findViewById<ImageView>(R.id.tvTitleBasic).setImageResource(R.drawable.ic_arrow_up_realtime_booking)
        } else {
            findViewById<ImageView>(R.id.tvTitleBasic).setImageResource(R.drawable.ic_arrow_down_realtime_booking)
        }
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.clBasicInformation), transition)
        val clBasicInfoContent = findViewById<ConstraintLayout>(R.id.clBasicInfoContent)
        // Must come after beginDelayedTransition; a visibility change made before it would not be
        // animated.
        clBasicInfoContent.visibility = if (isExpanded) GONE else VISIBLE
        clBasicInfoContent.bringToFront()

        // Toggle the expanded state
        basicInfoExpanded = !basicInfoExpanded
    }

    /**
     * Works like toggleBasicInfoSection, except the delayed transition is started on
     * clBasicEstimationContent itself rather than on a parent container.
     */
    private fun toggleBasicEstimationSection(isExpanded: Boolean) {
        val transition = Slide(Gravity.TOP)
        transition.setDuration(600)

        transition.addTarget(R.id.clBasicEstimationContent)

        if (isExpanded) {
            findViewById<ImageView>(R.id.tvTitleBasicEstimation).setImageResource(R.drawable.ic_arrow_up_realtime_booking)
        } else {
            findViewById<ImageView>(R.id.tvTitleBasicEstimation).setImageResource(R.drawable.ic_arrow_down_realtime_booking)
        }
        val clBasicEstimationContent = findViewById<ConstraintLayout>(R.id.clBasicEstimationContent)
        TransitionManager.beginDelayedTransition(clBasicEstimationContent, transition)
        clBasicEstimationContent.visibility = if (isExpanded) GONE else VISIBLE
        clBasicEstimationContent.bringToFront()

        // Toggle the expanded state
        basicEstimationExpanded = !basicEstimationExpanded
    }

    private val accessoriesAdapter = CostEstimationDetailAdapter()
    private val summariesAdapter = CostEstimationAdapter()
    /**
     * Accumulates the detail rows of every summary so that the accessories adapter gets one flat
     * list; it is filled in populateBookingDetails.
     */
    private val estimationDetails: MutableList<RTBCostEstimationResultModel.DetailsModuleEstimation> = mutableListOf()

    /**
     * Builds a calendar event from the PostBooking extra and inserts it through the calendar
     * provider. It runs only after a successful booking with the remember box checked, and that
     * path has asked for calendar permissions first.
     */
    private fun addBookingToCalendar() {
        val beginTime: Calendar = Calendar.getInstance()
        val beginTimeEnd: Calendar = Calendar.getInstance()

        val dataPost = intent?.getParcelableExtra<RtbCreateBookingPostModule>("PostBooking")
        val defaultData = dataPost
        val bookingDateText = defaultData?.booking_date
        // booking_date is expected as year-month-day joined by '-'; a missing part or non-numeric
        // text makes get or toInt throw.
        val bookingDate = bookingDateText?.split("-")
        val year = bookingDate?.get(0)?.toInt()
        val month = bookingDate?.get(1)?.toInt()
        val day = bookingDate?.get(2)?.toInt()

        // The non-null assertion throws if the PostBooking extra is absent. booking_time must be
        // "H:m"; for example, "09:30" gives hour 9 and minute 30.
        val bookingTime = defaultData!!.booking_time.split(":")
        val hour = bookingTime[0].toInt()
        val minute = bookingTime[1].toInt()

        // A non-empty pickup date means the car is left at the dealer, so the event ends at the
        // pickup date and time instead of at the start.
        if (dataPost.tinggal_tanggal_ambil.isNotEmpty()) {
            val BookingDateEnd = defaultData.tinggal_tanggal_ambil
            val DateEnd = BookingDateEnd.split("-")
            val yearEnd = DateEnd.get(0).toInt()
            val monthEnd = DateEnd.get(1).toInt()
            val dayEnd = DateEnd.get(2).toInt()

            val bookingTimeEnd = defaultData.tinggal_waktu_ambil.toString().split(":")
            val hourEnd = bookingTimeEnd[0].toInt()
            val minuteEnd = bookingTimeEnd[1].toInt()

            // Calendar months are zero-based, so a month text of 05 becomes index 4. The same
            // offset is applied to the start time below.
            beginTimeEnd.set(yearEnd, monthEnd - 1, dayEnd, hourEnd, minuteEnd)

        }
        beginTime.set(year!!, month!! - 1, day!!, hour, minute)


        Logger.log("cek post calender = $bookingDateText")
        Logger.log("cek post calender = ${dataPost.tinggal_tanggal_ambil}")

        // Stops without inserting anything when no writable calendar exists.
        val calendarId = findWritableCalendarId() ?: return
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, "Realtime Booking schedule")
            put(CalendarContract.Events.DESCRIPTION, "Realtime Booking schedule")
            put(CalendarContract.Events.EVENT_LOCATION, intent.getStringExtra("dealerName"))
            put(CalendarContract.Events.DTSTART, beginTime.timeInMillis)
            // Without a pickup date, DTEND equals DTSTART, which gives a zero-length event at the
            // booking time.
            if (dataPost.tinggal_tanggal_ambil.isNotEmpty()) {
                put(CalendarContract.Events.DTEND, beginTimeEnd.timeInMillis)

            } else {
                put(CalendarContract.Events.DTEND, beginTime.timeInMillis)
            }
            put(CalendarContract.Events.ALL_DAY, 0) // 0 indicates a specific time-based event
            put(
                CalendarContract.Events.EVENT_TIMEZONE,
                TimeZone.getDefault().id
            )
        }

        // Inserts into the provider's events table; the row goes to the calendar chosen by
        // findWritableCalendarId.
        val uri: Uri = Uri.parse("content://com.android.calendar/events")
        contentResolver.insert(uri, values)
    }

    /**
     * Returns the id of a calendar that the app may write to (access level at least contributor),
     * preferring the primary calendar because of the IS_PRIMARY DESC ordering. Returns null when
     * the query yields no cursor or no rows; the cursor is closed by use in either case.
     */
    private fun findWritableCalendarId(): Long? {
        contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ${CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}",
            null,
            "${CalendarContract.Calendars.IS_PRIMARY} DESC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getLong(0)
        }
        return null
    }

    /**
     * Builds the cancelable loading dialog and stores it in loadingDialog. It creates a horizontal
     * row with an indeterminate spinner and a message, defaulting to "Loading". It only creates
     * the dialog; displayLoadingDialog and dismissLoadingDialog show and hide it.
     */
    fun initShowDialogV2(context: Context, message: String = "Loading") {
        // Create a horizontal linear layout to hold the progress bar and text view
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.setPadding(30, 30, 30, 30)
        layout.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        layout.layoutParams = llParam

        // Create the progress bar and add it to the layout
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        // The first LayoutParams object is shared by the container and the spinner. A fresh object
        // is then created for the text view so that later changes do not affect the other two
        // views.
        progressBar.layoutParams = llParam
        llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER

        // Create the text view to show the message
        val progressDialogTitle = TextView(context)
        progressDialogTitle.text = message
        progressDialogTitle.setTextColor(Color.parseColor("#000000"))
        progressDialogTitle.textSize = 20f
        progressDialogTitle.layoutParams = llParam

        // Add the progress bar and the text view to the layout
        layout.addView(progressBar)
        layout.addView(progressDialogTitle)

        // Create the alert dialog and set the cancelable property to true
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(true)
        builder.setView(layout)
        loadingDialog = builder.create()
        // Copies the window's current attributes and changes only the size to wrap content, so the
        // dialog shrinks to the spinner and text instead of the default dialog width.
        if (loadingDialog?.window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(loadingDialog?.window?.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            loadingDialog?.window?.attributes = layoutParams
        }

    }

    /**
     * Loading shows the small spinner pb_loading2, and every other state hides it. Success shows
     * or hides the disclaimer block depending on whether the disclaimer text is null or empty.
     * Empty asks the user to log in. Error only hides the spinner.
     */
    fun observeDisclaimer() {
        viewModel.disclaimerLive.observe(this) { status ->
            when (status) {
                is LoadingResource -> {
                    progressBarText.visibility = View.VISIBLE

                }
                is SuccessResource -> {
                    progressBarText.visibility = View.GONE
                    if (status.data?.disclaimer.isNullOrEmpty()) {
                        findViewById<ConstraintLayout>(R.id.clDisclaimer).visibility = GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.clDisclaimer).visibility = VISIBLE
                        // Bold tags are stripped so that the injected stylesheet alone controls
                        // how the text looks.
                        val strHTML =
                            status.data?.disclaimer
                                ?.replace("<b>", "")
                                ?.replace("</b>", "")
                        val webView = findViewById<WebView>(R.id.web_view_Disclaimer)
                        webView.setBackgroundColor(Color.parseColor("#1C75BB"))
                        // The stylesheet uses !important to force white 12px text in the bundled
                        // MMC font, with transparent backgrounds, on p and span elements. This
                        // overrides any inline styles in the server HTML, and the text appears
                        // against the blue WebView background set above.
                        val html =
                            "<html><head><style>@font-face {\n" +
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
                                    "    \t}\n        </style></head><body>"
                        val finalHtml = html + strHTML + "</body></html>"
                        // The base URL points inside android_asset, so the page is loaded from a
                        // file location next to the font file that the @font-face rule references.
                        webView.loadDataWithBaseURL(
                            "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                            finalHtml,
                            "text/html; charset=utf-8",
                            "UTF-8",
                            null
                        )
                    }
                }
                is EmptyResource -> {
                    progressBarText.visibility = View.GONE
                    showLoginPrompt()
                }
                is ErrorResource -> {
                    progressBarText.visibility = View.GONE
                }
            }
        }
    }

    /**
     * These views are looked up lazily on first access, which must happen after setContentView in
     * onCreate.
     */
    private val progressBarText: ProgressBar by lazy {
        findViewById(R.id.pb_loading2)
    }
    private val progressBarBook: ProgressBar by lazy {
        findViewById(R.id.pb_loading)
    }


    private val buttonBook: AppCompatButton by lazy {
        findViewById(R.id.btn_book_now)
    }


    /**
     * The negative button carries the "yes" label and opens the login deep link, while the
     * positive button carries "no" and only dismisses the dialog.
     */
    private fun showLoginPrompt() {
        buildAlertDialog(this) {
            setIconRes(R.drawable.ic_close_red_24dp)
            setNegativeButton(android.R.string.yes) {
                navigate(this@RealTimeServiceBookingEstimasiHargaActivity, "sellara://login")
            }
            setPositiveButton(android.R.string.no) {
                it.dismiss()
            }
        }.show()
    }

    /**
     * Drives the book button and the loading dialog from the booking call's state. Loading
     * disables the button and shows progress. Every other state re-enables it and restores the
     * "Book Now" label.
     */
    fun observeBookingResult() {
        viewModel.createBookingResult.observe(this) { status ->
            when (status) {
                is LoadingResource -> {
                    progressBarBook.visibility = View.VISIBLE
                    displayLoadingDialog()
                    buttonBook.isEnabled = false
                    buttonBook.text = "Loading..."
                }
                is SuccessResource -> {
                    progressBarBook.visibility = View.GONE
                    buttonBook.isEnabled = true
                    dismissLoadingDialog()
                    buttonBook.text = "Book Now"

                    // The calendar event is written only after the server accepts the booking, so
                    // a failed booking leaves no event behind.
                    val checkCalendar = findViewById<CheckBox>(R.id.remember)
                    if (checkCalendar.isChecked) {
                        addBookingToCalendar()
                    }

                    val data = intent?.getParcelableExtra<RtbCreateBookingPostModule>("PostBooking")
                    val resultData = status.data
                    // The voucher dialog gets the original post data and dealer name along with
                    // the voucher code, title and description from the response. Those voucher
                    // fields are null when the response has no voucher_code_pop_up.
                    if (resultData != null) {
                        val dataResult = resultData.voucher_code_pop_up

                        val isiData = bundleOf(
                            "data" to data,
                            "dealerName" to intent.getStringExtra("dealerName"),
                            "codeVoucher" to dataResult?.voucher_code,
                            "titleVoucher" to dataResult?.title,
                            "DesVoucher" to dataResult?.description
                        )
                        VoucherDialogFragment.newInstance(isiData)
                            .show(supportFragmentManager, "Accessories")
                    }
                }
                is EmptyResource -> {
                    progressBarBook.visibility = View.GONE
                    buttonBook.isEnabled = true
                    buttonBook.text = "Book Now"
                    dismissLoadingDialog()
                    showLoginPrompt()
                }
                is ErrorResource -> {
                    progressBarBook.visibility = View.GONE
                    buttonBook.isEnabled = true
                    buttonBook.text = "Book Now"
                    showMessage(status.message)
                    dismissLoadingDialog()
                }
            }
        }
    }

    private val tvCouponName: TextView by lazy {
        findViewById(R.id.tvCouponName)
    }
    private val recyclerViewAccessories: RecyclerView by lazy {
        findViewById(R.id.rvListAccessories)
    }
    private val recyclerViewSummaries: RecyclerView by lazy {
        findViewById(R.id.rvRTB)
    }


    /**
     * Fills every static field from the intent extras and registers all click handlers. It must
     * run after setContentView because it looks views up by id.
     */
    @SuppressLint("SetTextI18n")
    fun populateBookingDetails() {
        // The pattern groups thousands. Where the default locale groups with commas, the replace
        // call turns them into dots; for example, a total of 1500000 gives "Rp 1,500,000" and then
        // "Rp 1.500.000".
        val formatter = DecimalFormat("Rp #,###")
        val data = intent?.getParcelableExtra<RTBCostEstimationResultModel.Data>("ListCostEstimation")
        val dataPost = intent?.getParcelableExtra<RtbCreateBookingPostModule>("PostBooking")
        val accessories = intent?.getParcelableArrayListExtra<Parcelable>("ListAccessories")
        val listService = intent?.getParcelableArrayListExtra<Parcelable>("ListService")

        val tvTotalPrice = findViewById<TextView>(R.id.tvTotalPrice)

        if (data?.total != null) {
            var pricee = formatter.format(data.total).replace(",", ".")
            tvTotalPrice.text = pricee
            tvTotalPrice.visibility = VISIBLE
            tvTotalPrice.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen._14ssp)
                    .toFloat()
            )
        } else {
            tvTotalPrice.text = "Estimasi akan diinformasikan oleh Dealer"
            tvTotalPrice.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen._12ssp)
                    .toFloat()
            )
        }

        val btnTermCondition = findViewById<TextView>(R.id.tvTermCondition)
        btnTermCondition.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val dialog = RealtimeBookingDisclaimerDialog.factory.newInstance(bundleOf())
                dialog.show(supportFragmentManager, "tnc")
            }
        })

        val txTitleBasicInfo = findViewById<ConstraintLayout>(R.id.cl_basic_information)
        txTitleBasicInfo.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                toggleBasicInfoSection(basicInfoExpanded)
            }
        })
        val txTitleBasicEstimation = findViewById<ConstraintLayout>(R.id.cl_basic_estimation)
        txTitleBasicEstimation.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                toggleBasicEstimationSection(basicEstimationExpanded)
            }
        })

        val dropoff = findViewById<TextView>(R.id.tvDropOffValue)
        // Pickup type "tinggal" shows as Ditinggal and "tunggu" shows as Ditunggu; any other
        // value, including null, shows "-".
        val dataPickupType = dataPost?.pickup_type == "tinggal"
        dropoff.text = if (dataPickupType) {
            "Ditinggal"
        } else {
            if (dataPost?.pickup_type == "tunggu") {
                "Ditunggu"
            } else {
                "-"
            }
        }

        val tvModel = findViewById<TextView>(R.id.tvModelValue)
        tvModel.text = intent.getStringExtra("jenisMobileName")
        val tvDealer = findViewById<TextView>(R.id.tvDealerValue)
        tvDealer.text = intent.getStringExtra("dealerName")
        val tvServiceCategory = findViewById<TextView>(R.id.tvServiceCategoryValue)
        // A non-empty cekJarakPosition extra takes priority over the post's service_category, and
        // "-" is shown only when both are null or empty.
        tvServiceCategory.text =
            if (!intent.getStringExtra("cekJarakPosition").isNullOrEmpty()) {
                intent.getStringExtra("cekJarakPosition")
            } else {
                if (dataPost?.service_category.isNullOrEmpty()) {
                    "-"
                } else {
                    dataPost?.service_category
                }
            }

        val tvTanggal = findViewById<TextView>(R.id.tvTanggalPelayananValue)
        tvTanggal.text = dataPost?.booking_date
        val tvJadwal = findViewById<TextView>(R.id.tvJadwalPengecekanValue)
        tvJadwal.text = dataPost?.dealer_jadwal_start + " - " + dataPost?.dealer_jadwal_end

        // The pickup rows are shown only when a pickup date exists; the date row's text is left
        // unchanged, and only the time row gets tinggal_waktu_ambil.
        if (dataPost?.tinggal_tanggal_ambil.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvTanggalTagihValue).visibility = GONE
            findViewById<TextView>(R.id.tvJadwalTagihValue).visibility = GONE
        } else {
            findViewById<TextView>(R.id.tvTanggalTagihValue).visibility = VISIBLE
            findViewById<TextView>(R.id.tvJadwalTagihValue).apply {
                visibility = VISIBLE
                text = dataPost?.tinggal_waktu_ambil
            }
        }

        // This check runs after the one above, so a "tunggu" booking always hides the pickup rows,
        // even when a pickup date is present.
        if (dataPost?.pickup_type == "tunggu") {
            findViewById<TextView>(R.id.tvTanggalTagihValue).visibility = GONE
            findViewById<TextView>(R.id.tvJadwalTagihValue).visibility = GONE
        }

        val toolbarRealTimeServiceBooking =
            findViewById<Toolbar>(R.id.toolbar_realtime)
        toolbarRealTimeServiceBooking.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })


        // The terms checkbox must be ticked first; otherwise TermsDialogFragment is shown and no
        // booking is sent. With the remember box ticked, the booking is sent only after calendar
        // permissions are granted, so the later calendar insert has access.
        val btnBookNow = findViewById<AppCompatButton>(R.id.btn_book_now)
        btnBookNow.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val checkTerm = findViewById<CheckBox>(R.id.cbTermAgreement)
                if (checkTerm.isChecked) {
                    val checkCalendar = findViewById<CheckBox>(R.id.remember)
                    if (checkCalendar.isChecked) {
                        askPermissions(
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR
                        ) {
                            // Inside onFinish, the booking is sent only if PostBooking exists and
                            // booking_id is non-empty. updateBookingNow starts the request and the
                            // confirm dialog opens at once; the result arrives later through
                            // createBookingResult.
                            onFinish {
                                if (dataPost != null) {
                                    if (intent.getStringExtra("booking_id").isNullOrEmpty()) {
                                        showMessage("Mohon maaf priksa kembali data dealer yang di pilih")
                                    } else {
                                        intent.getStringExtra("booking_id")?.let { bookingId ->
                                            viewModel.updateBookingNow(
                                                dataPost,
                                                bookingId
                                            )
                                            val dialog =
                                                BookingConfirmDialog.factory.newInstance(bundleOf())
                                            dialog.show(
                                                supportFragmentManager,
                                                "confirm rtb"
                                            )
                                        }
                                    }
                                } else {
                                    showMessage("data booking kosong")
                                }
                            }
                            // If the user declines the rationale, the whole activity is closed
                            // rather than booking without the calendar entry.
                            onRequest { retryRequest ->
                                buildAlertDialog(this@RealTimeServiceBookingEstimasiHargaActivity) {
                                    setMessage("Anda harus memperbolehkan aplikasi mengakses Calender")
                                    setNegativeButton(android.R.string.yes) {
                                        retryRequest.retry()
                                    }
                                    setPositiveButton(android.R.string.no) {
                                        finish()
                                    }
                                }.show()
                            }
                        }
                    } else {
                        // This is the same send path as in onFinish, but without any permission
                        // request because no calendar entry is wanted.
                        if (dataPost != null) {
                            if (intent.getStringExtra("booking_id").isNullOrEmpty()) {
                                showMessage("Mohon maaf priksa kembali data dealer yang di pilih")
                            } else {
                                intent.getStringExtra("booking_id")?.let { bookingId ->
                                    viewModel.updateBookingNow(
                                        dataPost,
                                        bookingId
                                    )
                                    val dialog =
                                        BookingConfirmDialog.factory.newInstance(bundleOf())
                                    dialog.show(
                                        supportFragmentManager,
                                        "confirm rtb"
                                    )
                                }
                            }
                        } else {
                            showMessage("data booking kosong")
                        }
                    }
                } else {
                    val dialog = TermsDialogFragment.newInstance(bundleOf())
                    dialog.show(supportFragmentManager, "error dialog")
                }
            }
        })

        //recyclerview Acc
        recyclerViewAccessories.layoutManager = LinearLayoutManager(this)
        recyclerViewAccessories.adapter = accessoriesAdapter

        //recyclerview RTB
        recyclerViewSummaries.layoutManager = LinearLayoutManager(this)
        recyclerViewSummaries.adapter = summariesAdapter


        // When coupon_name is null or empty, the voucher icon, title and name are hidden, and the
        // text is set to that same null or empty value.
        tvCouponName.text =
            if (intent.getStringExtra("coupon_name").isNullOrEmpty()) {
                findViewById<ImageView>(R.id.ivVoucher).visibility = GONE
                findViewById<TextView>(R.id.titleVoucher).visibility = GONE
                tvCouponName.visibility = GONE
                intent.getStringExtra("coupon_name")
            } else {
                intent.getStringExtra("coupon_name")
            }

        // The complaint note falls back to "-" when the extra is missing.
        findViewById<TextView>(R.id.tvNote).text =
            intent.getStringExtra("note_keluhan") ?: "-"


        // Each summary's details list is appended, in summary order, to estimationDetails, and
        // summaries without details are skipped. The flat list feeds the accessories list, while
        // the summaries themselves feed the RTB list.
        if(data != null){
            data.summaries?.forEach {
                it.details?.let {
                    estimationDetails += it
                }
            }

            accessoriesAdapter.setItems(estimationDetails)

            data.summaries?.let {
                summariesAdapter.setSummaries(it)
            }
            findViewById<LinearLayout>(R.id.llAccessoriesShimmer).visibility = GONE
            findViewById<LinearLayout>(R.id.llRTBShimmer).visibility = GONE
        } else {
            findViewById<LinearLayout>(R.id.llAccessoriesShimmer).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.llRTBShimmer).visibility = VISIBLE
        }

    }

    /**
     * The layout is set first so that the view lookups in populateBookingDetails and the lazy
     * properties resolve. The loading dialog is built after the observers are registered. LiveData
     * delivers updates only once the activity is started, so the dialog exists before any booking
     * state arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_realtime_service_booking_estimasi_harga)
        populateBookingDetails()
        observeBookingResult()
        observeDisclaimer()
        initialize(applicationContext)
        initShowDialogV2(this)
    }

    companion object

}
