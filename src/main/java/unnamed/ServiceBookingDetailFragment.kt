/*
 * Shows the details of one service booking and drives what the user can do next with it.
 * onViewCreated disables both action buttons, registers LiveData observers and starts the detail
 * fetch. Each detail emission fills the layout and logs analytics. applyStatusStyle then
 * re-enables the rating and cancel buttons according to the booking status and the cancellation
 * deadline. Cancel swaps in CancelBookingFragment. Rating opens a QR scanner for a result, and a
 * scanned string triggers a questionnaire request. The questionnaire observer then opens a web
 * page and finishes the host activity. The booking id comes from the "id" Int argument in every
 * path.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.qrcode.QRCodeDirectScanActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingDetailModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The view model type parameter and the overridden viewModel property must name the same
 * BookingSummary instance, so the base class and this fragment share one state holder.
 */
class ServiceBookingDetailFragment: BaseVmFragment<BookingSummary>() {

    companion object {
        private val TAG = ServiceBookingDetailFragment::class.java.name
        /**
         * Ties the scanner launch in setupButtons to the check in onActivityResult; both must use
         * this value for the scan result to be handled.
         */
        private val REQUEST_CODE_QR = 232
        private val STATUS_KEY = "status"

        fun getTagName(): String {
            return TAG
        }

        fun getStatusKey(): String {
            return STATUS_KEY
        }

        /**
         * The bundle is expected to carry the booking id as an Int under "id". Null arguments make
         * the later id reads throw IllegalArgumentException, while a missing key yields 0 from
         * Bundle.getInt.
         */
        fun newInstance(bundle: Bundle?): BaseFragment {
            val fragment = ServiceBookingDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val bookingViewModel: BookingSummary by viewModel()

    /**
     * Exposes the Koin-provided instance, resolved lazily by the viewModel() delegate, through the
     * base class's abstract property.
     */
    override val viewModel: BookingSummary get() = bookingViewModel

    /**
     * Sends two analytics events with overlapping booking fields and differently named keys. On
     * failure data is null, so every booking field is logged as null and only the page, status
     * flag, user id and source carry values.
     */
    private fun onDetailUpdated(success: Boolean, data: ServiceBookingDetailModel.Data?) {
        setMoengageLogEvent("Service Booking - Detail") {
            add("current_page" to "Service Booking Detail")
            add("success_status" to success)
            add("car_id" to data?.vehicle_id)
            add("service_booking_status" to data?.status)
            add("production_year" to data?.car_year)
            add("police_number" to data?.plate_number)
            add("chassis_number" to data?.car_machine_no)
            add("car_color" to data?.color)
            add("dealer_id" to data?.dealer_id)
            add("dealer_name" to data?.dealer_name)
            add("dealer_type" to data?.dealer_type)
            add("dealer_address" to data?.dealer_address)
            add("service_booking_time" to data?.time)
            add("service_booking_date" to data?.date)
        }
        setTdLogEvent("t107031_mymitsubishiapp_servicebookingdetail") {
            add("current_page" to "Service Booking Detail")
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

    /**
     * Runs after each successful detail emission, so a re-delivered LiveData value logs the
     * booking id again.
     */
    private fun sendBookingDetailAnalytics(data: ServiceBookingDetailModel.Data) {
        val bundle = Bundle()
        bundle.putString("service_booking_detail", data.booking_id.toString())
        trackEvent("service_booking", bundle)
    }

    /**
     * Runs before any data arrives so both buttons stay off until applyStatusStyle decides, and
     * also when the status is unknown or the fetch fails. The view must already exist, which holds
     * because onViewCreated calls it.
     */
    private fun disableActionButtons() {
        view!!.findViewById<RelativeLayout>(R.id.rating).isEnabled = false
        view!!.findViewById<RelativeLayout>(R.id.btnCancelBooking).isEnabled = false
    }

    // Returns true until the current time reaches 19:00 two days before the scheduled time.
    private fun isCancellationAllowed(bookingSchedule: String): Boolean {
        Logger2.debug("Waktu Pelaksaan %s", bookingSchedule)
        // The pattern must match the "${date} ${time}" string built in applyStatusStyle; DSDF is
        // used only to format the deadline for the log.
        val DATE_TIME = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        val DSDF = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        try {
            val calendar = Calendar.getInstance()
            // A string that does not fit the pattern throws ParseException, which falls through to
            // return false and leaves the cancel button disabled.
            calendar.time = DATE_TIME.parse(bookingSchedule)
            // Calendar rolls across month boundaries. A booking on day 1 at 08:00 gives a deadline
            // at 19:00 on the second-to-last day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -2)
            calendar[Calendar.HOUR_OF_DAY] = 19
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            Logger2.debug(
                "Batas Cancel Waktu pelaksanaan %s",
                DSDF.format(calendar.time)
            )
            val now = Calendar.getInstance()
            // If now is still before the limit, this returns true. At or after the limit, it
            // returns false. For example, a booking on day 10 at 09:00 sets the limit at day 8
            // 19:00, so this is false from that moment on.
            val comparison = now.before(calendar)
            Logger2.debug("Tombol boleh aktif?? $comparison")
            return comparison
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    override fun onAction() {
        // Opens the login URI through the base navigation helper, then finishes the host activity
        // if one is attached.
        navigateTo("exampleapp://login", true)
        activity?.finish()
    }

    private fun observeDataDetail() {
        // Read once when observers are set up and captured by the launch below.
        val id = arguments?.getInt("id") ?: throw IllegalArgumentException("cannot get id")
        getViewModel().serviceBookingDetail.observe(viewLifecycleOwner, Observer {
            // Logged on every emission before the views are filled, so analytics run even if a
            // later view update throws.
            onDetailUpdated(true, it)

            if (it.promo_description != null) {
                val promo_desc = requireView().findViewById<TextView>(R.id.text_promo_description)
                promo_desc.show()
                promo_desc.text = it.promo_description
            }

            // Runs after the promo block, so when both are present the coupon's HTML reward detail
            // replaces the plain promo description in the same TextView.
            if (it.coupon != null) {
                val promo_desc = requireView().findViewById<TextView>(R.id.text_promo_description)
                promo_desc.show()
                promo_desc.text = Html.fromHtml(it.coupon.detail_reward)
            }

            requireView().findViewById<TextView>(R.id.text_brand_name).text = it.brand_name
            requireView().findViewById<TextView>(R.id.status).text = it.status
            requireView().findViewById<TextView>(R.id.text_car_year).text = it.car_year
            requireView().findViewById<TextView>(R.id.text_vid).text = it.plate_number
            requireView().findViewById<TextView>(R.id.text_engine_no).text = it.car_machine_no
            requireView().findViewById<TextView>(R.id.text_color).text = it.color
            requireView().findViewById<TextView>(R.id.text_dealer_nickname).text =
                it.dealer_nickname
            requireView().findViewById<TextView>(R.id.text_dealer_type).text = it.dealer_type
            requireView().findViewById<TextView>(R.id.text_dealer_status).text = it.dealer_status
            // Only "1S", "2S" and "3S" set an icon; any other dealer type leaves the image the
            // layout already shows.
            when (it.dealer_type) {
                "1S" -> {
                    requireView().findViewById<ImageView>(R.id.imgv_dealer_type)
                        .setImageResource(R.drawable.ic_1s)
                }
                "2S" -> {
                    requireView().findViewById<ImageView>(R.id.imgv_dealer_type)
                        .setImageResource(R.drawable.ic_2s)
                }
                "3S" -> {
                    requireView().findViewById<ImageView>(R.id.imgv_dealer_type)
                        .setImageResource(R.drawable.ic_3s)
                }
            }
            requireView().findViewById<TextView>(R.id.text_booking_date).text =
                it.date + " | " + it.time
            requireView().findViewById<TextView>(R.id.text_service_type).text =
                it.service_description
            requireView().findViewById<TextView>(R.id.text_service_details).text =
                it.service_comment
            requireView().findViewById<TextView>(R.id.text_dealer_address).text =
                it.dealer_address
            // Called after the status text is set, because it restyles that same TextView and sets
            // both button states.
            applyStatusStyle(it)
            requireView().findViewById<TextView>(R.id.tv_message).text =
                it.message

            sendBookingDetailAnalytics(it)
        })


        getViewModel().failureEventData.observe(viewLifecycleOwner, Observer {
            // Only a true value logs the failure event; false emissions are ignored.
            if (it) {
                onDetailUpdated(false, null)
            }
        })

        // Observers are registered before the fetch starts. Any return value of getDetail is
        // ignored, and the screen changes only through the observers above.
        launch {
            getViewModel().getDetail(id)
        }
    }

    private fun observeQuestionnaireNavigation() {
        // Each questionnaire emission opens WebViewActivity with a fixed title and the returned
        // link, then finishes the host activity.
        getViewModel().questionnaire.observe(this, Observer {
            val bundle = bundleOf(
                WebFragment.titleKey to "Questionnaire",
                WebFragment.getUrlKey() to it.webview_link
            )
            startActivity(requireActivity().intentFor<WebViewActivity>().putExtras(bundle))
            activity?.finish()
        })
    }

    private fun setupButtons() {
        requireView().findViewById<RelativeLayout>(R.id.btnCancelBooking).setSafeOnClickListener {
            // Read at click time from arguments, with the same null rule as in observeDataDetail.
            val id = arguments?.getInt("id") ?: throw IllegalArgumentException("cannot get id")

            val bundle = bundleOf(
                CancelBookingFragment.getPageTypeKey() to "service-booking",
                CancelBookingFragment.getBookingIdKey() to id.toString()
            )

            // Replaces the container's current fragment without adding to the back stack. Nothing
            // happens if the fragment is detached from its activity.
            activity?.supportFragmentManager?.let { fm ->
                fm.beginTransaction().apply {
                    replace(R.id.fm_container, CancelBookingFragment.newInstance(bundle))
                    commit()
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rating).setSafeOnClickListener {
            // The home-page flag is passed to the scanner, and the result returns to
            // onActivityResult under REQUEST_CODE_QR.
            val bundle = bundleOf(ScanFragment.getHomePageKey() to true)
            startActivityForResult(requireActivity().intentFor<QRCodeDirectScanActivity>().putExtras(bundle), REQUEST_CODE_QR)
        }
    }

    private fun applyStatusStyle(data: ServiceBookingDetailModel.Data) {
        // Lowercased with the default locale. A null status gives a null orderStatus, which falls
        // to the else branch.
        val orderStatus = data.status?.toLowerCase()
        // Button states by status: "in progress" enables rating and leaves cancel to the deadline
        // check. "new" disables rating and also uses the deadline. "history" enables rating only.
        // "cancelled", "done" and any other value disable both. For example, "New" lowercases to
        // "new", so cancel stays on until the 19:00 deadline two days earlier.
        when (orderStatus) {
            "in progress" -> {
                requireView().findViewById<TextView>(R.id.status).apply {
                    setStartDrawable(R.drawable.ic_in_progress)
                    setTextColorRes(R.color.color_dealer)
                }
                requireView().findViewById<RelativeLayout>(R.id.rating).isEnabled = true
                // The date and time are joined with a space to match the "dd-MM-yyyy HH:mm"
                // pattern in isCancellationAllowed.
                requireView().findViewById<RelativeLayout>(R.id.btnCancelBooking).isEnabled = isCancellationAllowed("${data.date} ${data.time}")
            }
            "new" -> {
                requireView().findViewById<TextView>(R.id.status).apply {
                    setStartDrawable(R.drawable.ic_new_grey)
                    setTextColorRes(R.color.color_primary)
                }
                requireView().findViewById<RelativeLayout>(R.id.rating).isEnabled = false
                requireView().findViewById<RelativeLayout>(R.id.btnCancelBooking).isEnabled = isCancellationAllowed("${data.date} ${data.time}")
            }
            "cancelled" -> {
                requireView().findViewById<TextView>(R.id.status).apply {
                    setStartDrawable(R.drawable.ic_cancel)
                    setTextColorRes(R.color.color_red)
                }
                requireView().findViewById<RelativeLayout>(R.id.rating).isEnabled = false
                requireView().findViewById<RelativeLayout>(R.id.btnCancelBooking).isEnabled = false
            }
            "done" -> {
                requireView().findViewById<TextView>(R.id.status).apply {
                    setStartDrawable(R.drawable.ic_complete)
                    setTextColorRes(R.color.color_green)
                }
                requireView().findViewById<RelativeLayout>(R.id.rating).isEnabled = false
                requireView().findViewById<RelativeLayout>(R.id.btnCancelBooking).isEnabled = false
            }
            "history" -> {
                requireView().findViewById<TextView>(R.id.status).apply {
                    setStartDrawable(R.drawable.ic_complete)
                    setTextColorRes(R.color.color_green)
                }
                requireView().findViewById<RelativeLayout>(R.id.rating).isEnabled = true
                requireView().findViewById<RelativeLayout>(R.id.btnCancelBooking).isEnabled = false
            }
            else -> {
                requireView().findViewById<TextView>(R.id.status).apply {
                    setStartDrawable(R.drawable.ic_in_progress)
                    setTextColorRes(R.color.color_dealer)
                }
                requireView().findViewById<RelativeLayout>(R.id.rating).isEnabled = false
                requireView().findViewById<RelativeLayout>(R.id.btnCancelBooking).isEnabled = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests or cancelled scans are passed only to super and otherwise
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_QR) {
            val id = arguments?.getInt("id") ?: throw IllegalArgumentException("cannot get id")
            // The scanned text comes back as the "data" string extra. A null intent or a missing
            // extra skips the request.
            val result = data?.getStringExtra("data")
            if (result != null) {
                launch {
                    // The id goes out as a string, and the response reaches the user through the
                    // questionnaire observer rather than here.
                    getViewModel().requestQuestionnaire(id.toString(), QuestionnairePost(result))
                }
            }
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service_booking_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: buttons are disabled before the observers can enable them, and the
        // fetch starts inside observeDataDetail before the click listeners exist.
        trackScreen("page_service_detail")
        disableActionButtons()
        observeDataDetail()
        setupButtons()
        observeQuestionnaireNavigation()
        showProgress("Sedang mengirim")
    }

}
