/*
 * Shows one booked test drive. The booking passed as the "data" argument fills the vehicle photo,
 * brand, dealer nickname and schedule, the view model's profile fills the user fields, and a
 * detail request is launched for the booking id. The view model answers through LiveData:
 * testDrive drives bindData, which stores the dealer code and sets the status and both buttons,
 * and questionnaire opens a web view. bookingId comes from the arguments and dealerCode from
 * bindData, and the rating click needs both. Analytics events are sent on each detail load, on the
 * rating click and when failureEventData reports true.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.testdrive.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDriveModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TestDriveDetailFragment : BaseVmFragment<ProfileTestDriveViewModel>() {

    companion object {
        val TAG: String = TestDriveDetailFragment::class.java.name
        val tag: String get() = TAG
        /**
         * Callers must put a TestDriveModel.Data parcelable under the key "data", since both
         * onViewCreated and the cancel click read it from there.
         */
        fun newInstance(bundle: Bundle): BaseFragment = TestDriveDetailFragment().apply {
            arguments = bundle
        }
    }

    override val viewModel: ProfileTestDriveViewModel by viewModel()

    private var dealerCode: String? = null
    private var bookingId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_test_drive_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the argument is missing; then the photo, booking fields and detail request are
        // all skipped and bookingId stays null.
        val data = arguments?.getParcelable<TestDriveModel.Data>("data")

        // requireView() inside setupButtons works here because the view already exists; listeners
        // are set before any detail data arrives.
        setupButtons()
        observeQuestionnaire()

        viewModel.getProfileData()?.let { profile ->
            view.findViewById<TextView>(R.id.td_detail_user_name).apply { text = profile.fullname }
            view.findViewById<TextView>(R.id.td_detail_user_address).apply { text = profile.address }
            view.findViewById<TextView>(R.id.td_detail_user_email).apply { text = profile.email }
            view.findViewById<TextView>(R.id.td_detail_user_phone).apply { text = profile.phone }
        }
        data?.let {
            // Foto kendaraan
            Glide.with(this)
                .load(it.photo)
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.ic_placeholder))
                .into(view.findViewById<ImageView>(R.id.td_detail_photo))

            // Only place bookingId is set; a null testdrive_id leaves it null, and the rating
            // click then throws.
            bookingId = it.testdrive_id?.toString()

            view.findViewById<TextView>(R.id.td_detail_brand).apply {
                text = it.brand_name
            }
            view.findViewById<TextView>(R.id.td_detail_dealer_nickname).apply {
                text = it.dealer_nickname
            }

            view.findViewById<TextView>(R.id.td_detail_datetime).apply {
                text = "${it.date} | ${it.time}"
            }

            launch {
                // A null id is sent as 0. The result comes back through viewModel.testDrive,
                // observed below.
                viewModel.getDetailVehicle(it.testdrive_id ?: 0)
            }
        }
        // Observers are tied to viewLifecycleOwner, so they stop delivering once this view is
        // destroyed.
        viewModel.testDrive.observe(viewLifecycleOwner) {
            bindData(it)
        }

        viewModel.failureEventData.observe(viewLifecycleOwner) {
            // The Boolean goes to onRatingSubmitted, which logs only when it is true.
            onRatingSubmitted(it)
        }
    }

    private fun setupButtons() {
        requireView().findViewById<Button>(R.id.td_detail_cancel)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    // Arguments are read again at click time instead of being cached, so the id
                    // always matches the one the fragment was created with.
                    val data = arguments?.getParcelable<TestDriveModel.Data>("data")
                    val bundle = bundleOf(
                        CancelBookingFragment.ARGS.argType to "test-drive",
                        CancelBookingFragment.ARGS.argId to data?.testdrive_id?.toString()
                    )
                    // Replaces the content of td_detail_container with the cancel screen, passing
                    // the type "test-drive" and the booking id; the transaction is not added to
                    // the back stack.
                    activity?.supportFragmentManager?.let {
                        it.beginTransaction()
                            .replace(
                                R.id.td_detail_container,
                                CancelBookingFragment.ARGS.newInstance(bundle)
                            )
                            .commit()
                    }
                }
            })
        requireView().findViewById<Button>(R.id.td_detail_btn_rating).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    // Both ids must be present: bookingId is set in onViewCreated and dealerCode
                    // only in bindData, so a click before the detail loads throws
                    // IllegalArgumentException.
                    val bId =
                        bookingId ?: throw IllegalArgumentException("Id Booking must be no null")
                    val dCode = dealerCode ?: throw IllegalArgumentException("Dealer Code must be no null")
                    setMoengageLogEvent("Book Test Drive - Rating") {
                        add("current_page" to "Book Test Drive Detail")
                        add("success_status" to true)
                        add("dealer_id" to dealerCode)
                    }
                    launch {
                        // The response arrives through viewModel.questionnaire and is handled in
                        // observeQuestionnaire.
                        viewModel.requestQuestionnaire(bId, QuestionnairePost(dCode))
                    }
                }
            }
        )
    }

    private fun observeQuestionnaire() {
        viewModel.questionnaire.observe(viewLifecycleOwner) { questionnaire ->
            val bundle = bundleOf(
                WebFragment.toolbarTitleKey to "Questionnaire",
                WebFragment.linkKey to questionnaire.webview_link
            )

            // Opens WebViewActivity with the toolbar title and questionnaire link as extras, then
            // finishes the host activity so going back does not return to this screen.
            startActivity(ActivityNavigator.createIntent(requireActivity(), WebViewActivity::class.java, emptyArray()).putExtras(bundle))
            activity?.finish()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun isBeforeDeadline(scheduleDateTime: String): Boolean {
        Logger2.log("Waktu Pelaksaan %s", scheduleDateTime)
        // Input must match "dd-MM-yyyy HH:mm"; updateStatusUi builds it from date and time joined
        // by a space. shdF is used only to log the computed deadline.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        val shdF = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        try {
            val scheduleCalendar = Calendar.getInstance()
            scheduleCalendar.time = sdf.parse(scheduleDateTime)

            // The deadline is two calendar days before the schedule at 19:00:00, whatever the
            // booked hour: a drive on day D at 10:00 gives a deadline of day D-2 at 19:00. The
            // result is true only while now is earlier than that.
            scheduleCalendar.add(Calendar.DATE, -2)

            scheduleCalendar[Calendar.HOUR_OF_DAY] = 19
            scheduleCalendar[Calendar.MINUTE] = 0
            scheduleCalendar[Calendar.SECOND] = 0

            Logger2.log("Batas Cancel Waktu pelaksanaan %s", shdF.format(scheduleCalendar.time))

            val deadline = scheduleCalendar.time

            val now = Calendar.getInstance().time

            val resutl = now.before(deadline)

            Logger2.log("Tombol boleh aktif?? $resutl")

            return resutl
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A string that does not match the pattern raises ParseException and ends here with false,
        // which disables the cancel button.
        return false
    }

    fun updateStatusUi(data: TestDriveModel.Data) {
        // Status strings are matched exactly and case-sensitively; any other value, null included,
        // takes the else branch.
        when (data.status) {
            "new" -> {
                requireView().findViewById<AppCompatTextView>(R.id.td_detail_status).apply {
                    setStartDrawable(R.drawable.ic_status_new)
                    setTextColorRes(R.color.status_new)
                }
                // For "new", rating is always off and cancel stays enabled only until the deadline
                // from isBeforeDeadline.
                requireView().findViewById<Button>(R.id.td_detail_btn_rating).isEnabled = false
                requireView().findViewById<Button>(R.id.td_detail_cancel).isEnabled =
                    isBeforeDeadline("${data.date} ${data.time}")
            }

            "done" -> {
                requireView().findViewById<AppCompatTextView>(R.id.td_detail_status).apply {
                    setStartDrawable(R.drawable.ic_status_done)
                    setTextColorRes(R.color.status_done)
                }
                requireView().findViewById<Button>(R.id.td_detail_cancel).isEnabled = false
                // "done" is the only status that enables the rating button here.
                requireView().findViewById<Button>(R.id.td_detail_btn_rating).isEnabled = true
            }

            "cancelled" -> {
                requireView().findViewById<AppCompatTextView>(R.id.td_detail_status).apply {
                    setStartDrawable(R.drawable.ic_status_cancelled)
                    setTextColorRes(R.color.status_cancelled)
                }
                requireView().findViewById<Button>(R.id.td_detail_cancel).isEnabled = false
                requireView().findViewById<Button>(R.id.td_detail_btn_rating).isEnabled = false

            }

            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.td_detail_status).apply {
                    setStartDrawable(R.drawable.ic_status_default)
                    setTextColorRes(R.color.status_default)
                }
                requireView().findViewById<Button>(R.id.td_detail_cancel).isEnabled = false
                requireView().findViewById<Button>(R.id.td_detail_btn_rating).isEnabled = false
            }
        }
    }

    /**
     * Called from the testDrive observer each time a detail arrives.
     */
    private fun bindData(data: TestDriveModel.Data) {
        requireView().findViewById<TextView>(R.id.td_detail_dealer_name)
            .apply { text = data.dealer_name }
        requireView().findViewById<TextView>(R.id.td_detail_dealer_address)
            .apply { text = data.dealer_address }
        requireView().findViewById<AppCompatTextView>(R.id.td_detail_status)
            .apply { text = data.status }

        // Stored for the rating click, which throws if this is still null.
        dealerCode = data.dealer_code
        requireView().findViewById<Button>(R.id.td_detail_btn_rating).run {
            isEnabled = data.is_new_rating ?: false
        }

        // Runs after the status text and dealer code are set; the enabled state of both buttons is
        // left as this per-status logic decides.
        updateStatusUi(data)
        // isPageLoad true sends the event with success_status true and the full booking fields.
        logDetailEvent(true, data)
    }

    private fun onRatingSubmitted(submitted: Boolean) {
        if (submitted) {
            // Sends the detail event with success_status false; the booking fields are all null
            // and only the user fields are filled.
            logDetailEvent(false, null)
        }
    }

    /**
     * User fields are read back from the text views filled in onViewCreated, so they carry
     * whatever those views show at call time. When dt is null, every booking field is sent as
     * null.
     */
    private fun logDetailEvent(isPageLoad: Boolean, dt: TestDriveModel.Data?) {
        setMoengageLogEvent("Book Test Drive Detail") {
            add("current_page" to "Book Test Drive Detail")
            add("success_status" to isPageLoad)
            add("car_id" to dt?.vehicle_id)
            add("test_drive_status" to dt?.status)
            add("user_name" to requireView().findViewById<TextView>(R.id.td_detail_user_name).text.toString())
            add("user_address" to requireView().findViewById<TextView>(R.id.td_detail_user_address).text.toString())
            add("user_email" to requireView().findViewById<TextView>(R.id.td_detail_user_email).text.toString())
            add("user_phone" to requireView().findViewById<TextView>(R.id.td_detail_user_phone).text.toString())
            add("dealer_id" to dt?.dealer_id)
            add("dealer_name" to dt?.dealer_name)
            add("dealer_address" to dt?.dealer_address)
            add("test_drive_time" to dt?.time)
            add("test_drive_date" to dt?.date)
        }
    }

    override fun onAction() {
        // Opens the login route through NavigationHelper and finishes the host activity.
        NavigationHelper.openUrl(this, "sellara://login", true)
        activity?.finish()
    }

}
