/*
 * Shows one real-time service booking, fetched by the integer "id" extra of the launching intent,
 * and lets the user cancel it or rate it. setupViews wires the toolbar, the cancel button and the
 * rating click, with both actions disabled at first. loadBookingDetail and observeBooking then
 * request the detail and bind each emitted booking to the views, and applyStatusUi turns actions
 * on from the status and the cancellation deadline. Rating opens a QR scan whose result comes back
 * through onActivityResult and is posted as a questionnaire answer for the same booking.
 * trackDetailView reports each loaded booking, and each error event, to two analytics events.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentTransaction
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.qrcode.QRCodeDirectScanActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingDetailModel
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_realtime_service_booking_detail.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseBindingActivity
import unnamed.CancelBookingFragment
import unnamed.IntentHelper
import unnamed.Logger2
import unnamed.NavigationUtils
import unnamed.RealtimeBookingViewModel
import unnamed.SafeClickListener
import unnamed.ScanFragment
import unnamed.AccessoryTitleAdapter
import unnamed.RepairKindAdapter
import unnamed.UserSession
import unnamed.getBookingDetailLiveData
import unnamed.getDirectScanKey
import unnamed.getIdKey
import unnamed.getUrlKey
import unnamed.setStartDrawableWithDefaults
import unnamed.setTextColorRes
import unnamed.show

class RealTimeServiceBookingDetailActivity : BaseBindingActivity<RealtimeBookingViewModel>() {
    /**
     * Bookings are read from this delegate's LiveData, while errors and questionnaire posts go
     * through viewModel; both are obtained with the same Koin viewModel() call for the same class.
     */
    private val detailVm by viewModel<RealtimeBookingViewModel>()

    /**
     * Sent with the QR scan launch and compared in onActivityResult, so results from any other
     * launched activity are ignored.
     */
    private val qrRequestCode = 232

    override val viewModel: RealtimeBookingViewModel by viewModel()

    /**
     * Sends the user to the login deep link and closes this screen, so it does not stay on the
     * back stack behind the login.
     */
    override fun onSessionExpired() {
        NavigationUtils.openDeepLink(this, "sellara://login", true)
        finish()
    }

    /**
     * setupViews and both observers run only after the layout is set and the base class has run
     * its own onCreate, because they touch the synthetic view properties of that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_realtime_service_booking_detail)
        super.onCreate(savedInstanceState)

        setupViews()

        this.loadBookingDetail()
        this.observeBooking()
    }

    // Cancellation is allowed until 19:00 two days before the service date.
    fun isCancellable(dateWithTime: String): Boolean {
        //dd-MM-yyyy HH:mm
        Logger2.debug("Waktu Pelaksaan %s", dateWithTime)
        // The input must be date and time joined by one space, as applyStatusUi builds it from
        // data.date and data.time.
        val simpleFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        //YYYY/MM/DD HH:MM:SS
        val simpleFormatLog = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

        try {
            // For a service on day D at 09:00, this gives a deadline of day D-2 at 19:00:00.
            // Subtracting days on a Calendar rolls back across month and year boundaries.
            val mDueDate = Calendar.getInstance().apply {
                time = simpleFormat.parse(dateWithTime)
                add(Calendar.DAY_OF_MONTH, -2)
                set(Calendar.HOUR_OF_DAY, 19)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            Logger2.debug("Batas Cancel Waktu pelaksanaan %s", simpleFormatLog.format(mDueDate.time))

            val currentTime = Calendar.getInstance()
            // before() is strict, so the button turns off at exactly the deadline instant.
            val output = currentTime.before(mDueDate)
            Logger2.debug("Tombol boleh aktif?? $output")
            return output
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return false
    }

    private fun setupViews() {

        toolbar_realtime.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })

        rating.isEnabled = false
        // Kept disabled until applyStatusUi has seen a status, so the user cannot cancel before
        // the booking data arrives.
        btnCancelBooking.isEnabled = false
        btnCancelBooking.setOnClickListener(object: SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // Reveals the fragment container and replaces its contents, so pressing cancel
                // again swaps in a fresh CancelBookingFragment instead of stacking a second one.
                // Without an "id" extra the booking id is 0, sent as the string "0".
                frm.visibility = View.VISIBLE
                tvFormText.text = "Cancellation"
                val bookingId = intent.getIntExtra("id",0)
                val BOOKING_URL = "realtime-booking"
                val bundle = bundleOf(
                    CancelBookingFragment.getUrlKey() to BOOKING_URL,
                    CancelBookingFragment.getIdKey() to bookingId.toString()
                )
                val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.frm, CancelBookingFragment.newInstance(bundle))
                transaction.commit()
            }
        })
        dealerLocation.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        rating.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // The direct-scan flag is passed as an extra, and the scan result is handled in
                // onActivityResult under qrRequestCode.
                val saverIntent = Bundle().apply {
                    putBoolean(ScanFragment.getDirectScanKey(), true)
                }
                startActivityForResult(
                    IntentHelper.createIntent(this@RealTimeServiceBookingDetailActivity,
                        QRCodeDirectScanActivity::class.java).apply {
                        putExtras(saverIntent)
                    },
                    qrRequestCode
                )
            }
        })
    }

    /**
     * Status is compared after lowercasing, so "Done" and "DONE" both match. A null or unknown
     * status takes the else branch: progress styling with both actions off. Rating is enabled only
     * for "in progress" and "history". Cancellation is possible only for "new" and "in progress",
     * and only before the isCancellable deadline.
     */
    private fun applyStatusUi(data: ServiceBookingDetailModel.Data) {
        when (data.status?.lowercase(Locale.getDefault())) {
            "new" -> {
                status.setStartDrawableWithDefaults(R.drawable.ic_status_new)
                status.setTextColorRes(R.color.status_new)
                rating.isEnabled = false
                btnCancelBooking.isEnabled = isCancellable(data.date +" "+ data.time)
            }
            "in progress" -> {
                status.setStartDrawableWithDefaults(R.drawable.ic_status_progress)
                status.setTextColorRes(R.color.status_progress)
                rating.isEnabled = true
                btnCancelBooking.isEnabled = isCancellable(data.date +" "+ data.time)
            }
            "done" -> {
                status.setStartDrawableWithDefaults(R.drawable.ic_status_done)
                status.setTextColorRes(R.color.status_done)
                rating.isEnabled = false
                btnCancelBooking.isEnabled = false
            }
            "history" -> {
                status.setStartDrawableWithDefaults(R.drawable.ic_status_done)
                status.setTextColorRes(R.color.status_done)
                rating.isEnabled = true
                btnCancelBooking.isEnabled = false
            }
            "cancelled" -> {
                status.setStartDrawableWithDefaults(R.drawable.ic_status_cancelled)
                status.setTextColorRes(R.color.status_cancelled)
                rating.isEnabled = false
                btnCancelBooking.isEnabled = false
            }
            else -> {
                status.setStartDrawableWithDefaults(R.drawable.ic_status_progress)
                status.setTextColorRes(R.color.status_progress)
                rating.isEnabled = false
                btnCancelBooking.isEnabled = false
            }
        }
    }

    private fun loadBookingDetail() {
        val bookingId = intent.getIntExtra("id",0)
        // Starts the fetch whose result arrives on detailVm's booking LiveData, which
        // observeBooking subscribes to.
        detailVm.getBookingDetail(bookingId)
    }

    private fun observeBooking() {
        val bookingId = intent.getIntExtra("id", 0)
        // Requests the same booking id through viewModel. Its error event is what reports a failed
        // view to analytics.
        viewModel.getBookingDetail(bookingId)

        viewModel.getErrorEvent().observe(this) {
            // Only non-null errors are tracked, with no booking data, so every data field in the
            // analytics events is null.
            if (it != null) trackDetailView(false, null)
        }

        // Runs on every emission and rebinds the whole screen, including the adapters and the
        // dealer link listener, so the views always show the latest booking.
        detailVm.getBookingDetailLiveData().observe(this) {
            tvBrandName.text = it.brand_name

            status.text = it.status
            tvProductionYear.text = it.car_year
            tvPoliceNumber.text = it.plate_number
            tvChassisNumber.text = it.car_machine_no
            tvCarColour.text = it.color

            tvDealerName.text = it.dealer_nickname
            tvDealerType.text = it.dealer_type
            tvDealerStatus.text = it.dealer_status

            tvPickUpType.text = it.rtb_pickup_type
            // The match is exact and case-sensitive: only "tinggal" and "Ditinggal" show the
            // pickup date row; any other value, or null, hides it.
            if (it.rtb_pickup_type == "tinggal" || it.rtb_pickup_type == "Ditinggal") {
                rtb_title.visibility = View.VISIBLE
                tv_title.visibility = View.VISIBLE
            } else {
                rtb_title.visibility = View.GONE
                tv_title.visibility = View.GONE
            }
            // When the formatted pickup date is null, the formatted service date is shown instead.
            rtb_title.text = (it.rtb_tinggal_tanggal_ambil_format ?: it.service_date_format)
            tvCarvisorName.text = it.service_advisor?.name ?: ""
            // Any other dealer type leaves the icon unchanged from the layout or from a previous
            // emission.
            when (it.dealer_type) {
                "1S" -> {
                    imvDealerStatus.setImageResource(R.drawable.ic_dealer_1s)
                }
                "2S" -> {
                    imvDealerStatus.setImageResource(R.drawable.ic_dealer_2s)
                }
                "3S" -> {
                    imvDealerStatus.setImageResource(R.drawable.ic_dealer_3s)
                }
            }

            tvServiceBooking.text = "${it.date} | ${it.time}"
            tvDescription.text = it.service_description
            tvFeedback.text = it.service_comment

            tvDealerAddress.text = it.dealer_address
            applyStatusUi(it)
            trackDetailView(true, it)

            tvMessage.text = it.message

            val mList = ArrayList<String>()
            val mList2 = ArrayList<String>()

            // Null titles and descriptions are skipped, so each list holds only present strings,
            // and a null list gives an empty adapter.
            it.accessories?.forEach {
                it.title?.let { title -> mList.add(title) }
            }

            it.perbaikan?.forEach {
                it.kind_description?.let { description -> mList2.add(description) }
            }
            val adapter = AccessoryTitleAdapter(mList)
            val adapter2 = RepairKindAdapter(mList2)
            adapter.notifyDataSetChanged()
            adapter2.notifyDataSetChanged()

            recyclerView.adapter = adapter
            recyclerView2.adapter = adapter2


            // The voucher view is shown whenever the promo description differs from an empty
            // string, including when it is null. A coupon, if present, then replaces that text
            // with its HTML reward details.
            if (it.promo_description != ""){
                val txt = tvVoucher
                txt.show()
                txt.text = it.promo_description
            }
            if (it.coupon != null){
                val txt = tvVoucher
                txt.show()
                txt.text = Html.fromHtml(it.coupon.detail_reward)
                tvVoucherTitle.text = it.coupon.coupon_name
            } else {
                tvVoucherTitle.text = "-"
            }
            // DecimalFormat takes its separators from the default locale. Where that locale groups
            // with commas, 1500000 formats as "Rp 1,500,000", and the replace turns it into "Rp
            // 1.500.000". A null or zero total shows "-".
            val formatter = DecimalFormat("Rp #,###");
            if (it.cost_estimation?.total_cost == null || it.cost_estimation?.total_cost == 0.toLong()) {
                tvCostEstimation.text = "-"
            } else {
                tvCostEstimation.text = formatter.format(it.cost_estimation.total_cost ?: 0).replace(",", ".")
            }

            dealerLocation.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            val text: TextView = dealerLocation

            // The listener captures this emission's dealer_id and replaces any earlier one, so the
            // dealer screen opens for the booking currently shown. Until the first booking
            // arrives, the link has no listener.
            text.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    startActivity(IntentHelper.createIntent(this@RealTimeServiceBookingDetailActivity, DealerActivity::class.java).apply {
                        putExtras(bundleOf("detail" to true, "id" to it.dealer_id))
                    })
                }
            })

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful scan launched with qrRequestCode is handled. A result without a "data"
        // string posts nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == qrRequestCode) {

            // The booking id again comes from this activity's own intent, not from the scan
            // result, so the answer is tied to the booking on screen.
            val id = intent.getIntExtra("id",0)
            data?.getStringExtra("data")?.let {
                launch {
                    viewModel.requestQuestionnaire(id.toString(), QuestionnairePost(it))
                }
            }
        }
    }

    /**
     * Sends the same booking to two analytics events with overlapping keys. Only the first carries
     * car_id, dealer_id and chassis_number. Only the second carries user_id, source and the
     * service description. The colour key is spelled car_color in the first event and car_colour
     * in the second.
     */
    private fun trackDetailView(success: Boolean, data: ServiceBookingDetailModel.Data?) {
        setMoengageLogEvent ("Service Booking - Detail") {
            add ("current_page" to "Real Time Service Booking Detail")
            add ("success_status" to success)
            add ("car_id" to data?.vehicle_id)
            add ("service_booking_status" to data?.status)
            add ("production_year" to data?.car_year)
            add ("police_number" to data?.plate_number)
            add ("chassis_number" to data?.car_machine_no)
            add ("car_color" to data?.color)
            add ("dealer_id" to data?.dealer_id)
            add ("dealer_name" to data?.dealer_name)
            add ("dealer_type" to data?.dealer_type)
            add ("dealer_address" to data?.dealer_address)
            add ("service_booking_time" to data?.time)
            add ("service_booking_date" to data?.date)
        }

        setTdLogEvent ("t107031_mymitsubishiapp_servicebookingdetail") {
            add("current_page" to "Real Time Service Booking Detail")
            add("user_id" to UserSession.getUserId())
            add("dealer_address" to data?.dealer_address)
            add("police_number" to data?.plate_number)
            add("source" to "Android")
            add("production_year" to data?.car_year)
            add("service_booking_time" to data?.time)
            add("service_booking_status" to data?.status)
            add("service_booking_date" to data?.date)
            add("dealer_name" to data?.dealer_name)
            add("car_colour" to data?.color)
            add("dealer_type" to data?.dealer_type)
            add("service_booking_description" to data?.service_description)
        }
    }
}
