/*
 * Runs the login screen where the user types the one-time code sent to the email address or phone
 * number in the OTP_STRING extra, over the channel named by INPUT_TYPE ("email", "sms" or
 * "whatsapp"). Taps on the login button go to LoginOtpSubmitViewModel, whose submit state drives
 * loading, error dialogs and the success dialog, while its resend state restarts the countdown and
 * switches the channel layout. The mutable fields inputType, otpString, resendCount and
 * timerObject are shared by the click listeners, the resend handler and the analytics code.
 * startOtpTimer must run before anything cancels timerObject, and after success the
 * sliding-information state from LoginViewModel decides between Home and
 * SlidingInformationActivity.
 */
package id.co.sellara.mitsubishimotors.features.login.presenter.otp.submit

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import com.moe.pushlibrary.MoEHelper

import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.slidingInformation.SlidingInformationActivity

import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_login_otp_submit.*

import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import swarajsaaj.smscodereader.interfaces.OtpListener
import swarajsaaj.smscodereader.receivers.OtpReader

import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.DateUtils
import unnamed.Gender
import unnamed.LoginOtpSubmitViewModel
import unnamed.LoginViewModel
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.LoginOtpDialogFragment
import unnamed.ProfileState
import unnamed.ResendOtpResult
import unnamed.hide
import unnamed.maskEmail
import unnamed.maskPhoneNumber
import unnamed.show

/**
 * Login OTP verification page.
 *
 * This activity handles OTP confirmation when login with email or phone number.
 *
 * Flow:
 * 1. User enters email or phone number on the previous page.
 * 2. This page shows to confirm the OTP.
 * 3. User enters OTP sent via their selected channel (SMS, WhatsApp, or Email).
 * 4. On success, shows a success dialog; the user is then routed to Home or SlidingInformationActivity.
 */
class LoginWithOtpSubmitActivity : BaseActivity(), OtpListener {

    /**
     * Counts resends that succeeded on the same channel in a row; onOtpResent switches to a
     * five-minute wait once it passes 3, and channel switches reset it to 0.
     */
    private var resendCount: Int = 0
    /**
     * Normal resend cooldown of 60 000 ms, which is 60 seconds, used both for the first timer and
     * for the early resends.
     */
    private var timerDurationMillis: Long = 60000

    /**
     * Always replaced rather than reused: a new CountDownTimer is built for every start, and the
     * old one is cancelled first in onOtpResent.
     */
    private lateinit var timerObject: CountDownTimer
    private var deeplinkHost: String? = null
    /**
     * Holds the email address or phone number the code was sent to, not the code itself; it is
     * masked for display and sent back with submit and resend calls.
     */
    private var otpString: String? = null
    /**
     * The current delivery channel, compared as "email", "sms" or "whatsapp"; the switch buttons
     * and onOtpResent overwrite it.
     */
    private var inputType: String? = null

    private val otpViewModel: LoginOtpSubmitViewModel by viewModel()

    val navigationViewModel: LoginViewModel by viewModel()
    private val navigator: NavigationRouter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_otp_submit)

        // Read extras passed from the previous activity
        deeplinkHost = intent.getStringExtra("deeplinkHost")
        intent.getStringExtra("deeplinkpath")
        inputType = intent.getStringExtra("INPUT_TYPE")
        // Both values stay null if the extra is missing; later calls to toString() on them then
        // yield the text "null".
        otpString = intent.getStringExtra("OTP_STRING")

        // Start countdown timer and update UI according to selected input type
        startOtpTimer()

        // Observe LiveData/ViewModel states and bind navigation logic
        observeViewModels()
        // startOtpTimer has already assigned timerObject by this point, so an early resend result
        // can safely cancel it in onOtpResent.
        setupListeners()
        observeNavigation()

        // Enable automatic OTP reading via SMS Broadcast
        OtpReader.bind(this, "MITSUBISHI")
    }

    override fun onDestroy() {
        timerObject.cancel()
        super.onDestroy()
    }


    /** Observe sliding information navigation state and route user accordingly. */
    private fun observeNavigation() {
        navigationViewModel.slidingInfo.observe(this) { state ->
            handleNavigation(state)
        }
    }


    /**
     * Handle navigation after fetching sliding information.
     *
     * - [LoginViewModel.UiState.Empty]: Go to Home.
     * - [LoginViewModel.UiState.Success]: Show Sliding Information page.
     */
    private fun handleNavigation(state: LoginViewModel.UiState) {
        // Only Empty and Success are acted on; any other UiState leaves the screen as it is.
        if (state is LoginViewModel.UiState.Empty) {
            // RESULT_OK is set before Home opens so that a caller waiting for a result sees a
            // completed login.
            setResult(RESULT_OK)
            navigator.navigateToHome(this)
            return
        }
        if (state is LoginViewModel.UiState.Success) {
            // The deeplink flag is true only when deeplinkHost equals "logincommunityfeature", so
            // for example a null host passes false.
            ActivityNavigator.startActivity(
                this,
                SlidingInformationActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "Sliding_info" to state.data,
                    "deeplink" to (deeplinkHost == "logincommunityfeature"),
                    "isFirstTime" to false
                )
            )
        }
    }

    /**
     * Handle the overall OTP submission state:
     * - [ProfileState.Success]: Login success.
     * - [ProfileState.Loading]: Show loading indicator.
     * - [ProfileState.Failed]: Show error message and update UI.
     */
    private fun handleOtpState(state: ProfileState) {
        when (state) {
            is ProfileState.Success -> onLoginSuccess(state.profile)
            ProfileState.Loading -> showLoginLoading()
            is ProfileState.Failed -> {
                // After a failure the button stays disabled until the text watcher sees at least
                // six characters again, because showLoginError clears the field.
                button_login.isEnabled = false
                showLoginError(state.message, state.code, state.data)
            }

        }
    }

    /**
     * Update user profile for analytics after successful login.
     */
    private fun updateUserProfile(profile: ProfileModel.Data) {
        setMoengageLogEvent(
            "Login with OTP - Verification",
            MoengageLogEventBuilder
        )

        val moe: MoEHelper = MoEHelper.getInstance(applicationContext)
        // The unique id falls back in order: user_id when non-empty, otherwise the numeric id,
        // otherwise a fresh random UUID. For example, user_id "" and id 42 give "42".
        if (profile.user_id.isEmpty()) profile.id?.let {
            moe.setUniqueId(it.toString()) } ?: run { moe.setUniqueId(UUID.randomUUID().toString()) }
        else moe.setUniqueId(profile.user_id)
        moe.setFullName(profile.fullname ?: "")
        moe.setEmail(profile.email ?: "")
        moe.setNumber(profile.phone ?: "")
        // Any gender value other than "male", ignoring case, including null, is reported as
        // FEMALE.
        moe.setGender(
            if (profile.gender?.lowercase(Locale.getDefault()) == "male") Gender.MALE
            else Gender.FEMALE
        )

        val birthdateDate: Date? = profile.birthdate?.let {
            val calendar = DateUtils.parseCalendar(it, "yyyy-MM-dd")
            calendar?.time
        }
        // A null birthdate, or one that parseCalendar cannot turn into a calendar with the
        // "yyyy-MM-dd" pattern, is reported as the current date.
        moe.setBirthDate(birthdateDate ?: Date())
        moe.setUserAttribute("is_vehicle_exist", profile.isVehicleExist)

        setTdLogEvent("t107012_mymitsubishiapp_loginotpverification") {
            add("current_page" to "login")
            // Every channel except "email", including a null inputType, logs the contact under
            // phone_number.
            if (inputType != "email") {
                add("phone_number" to otpString.toString())
            } else {
                add("email" to otpString.toString())
            }
            // The numeric id is preferred, and user_id is used only when id is 0 or null.
            if (profile.id != null && profile.id != 0) add("user_id" to profile.id.toString())
            else add("user_id" to profile.user_id)
        }
    }

    /** Observe ViewModel LiveData for submit and resend operations. */
    private fun observeViewModels() {
        otpViewModel.submitStateLiveData.observe(this) { state ->
            handleOtpState(state)
        }

        // Empty means a resend request is in progress, so it only shows the progress bar. Failure
        // and Success both hide that bar again in their handlers.
        otpViewModel.resendStateLiveData.observe(this) { state ->
            when (state) {
                is ResendOtpResult.Failure -> {
                    hideResendProgressWithError(state.message)
                }

                is ResendOtpResult.Empty -> {
                    showResendProgress()
                }

                is ResendOtpResult.Success -> {
                    onOtpResent(state.message, state.inputType)
                }

            }

        }
    }

    override fun onOtpReceived(otpsms: String?) {
        Logger.d(">> otp recieved")

        if (otpsms != null) {
            // find() takes the first run of six digits anywhere in the SMS text. For example,
            // "Kode 123456 berlaku" fills the field with "123456".
            val p: Pattern = Pattern.compile("(|^)\\d{6}")
            val m: Matcher = p.matcher(otpsms)
            if (m.find()) {
                edit_text_email_value.setText(m.group(0)) // 6 digit number
            }
        }
    }

    /**
     * Splits the milliseconds into whole minutes and the leftover seconds. For example, 90 000 ms
     * gives 1 minute and 30 seconds, shown as "01 : 30 ", and 59 500 ms gives "00 : 59 " because
     * the seconds are rounded down.
     */
    private fun formatDuration(durationInMillis: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis)
        val seconds =
            TimeUnit.MILLISECONDS.toSeconds(durationInMillis - TimeUnit.MINUTES.toMillis(minutes))
        // Format the duration as "mm : ss "
        return String.format(Locale.getDefault(), "%02d : %02d ", minutes, seconds)
    }

    private fun createCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        countdownTimer: TextView,
        relativeLayout: RelativeLayout
    ): CountDownTimer {
        // While the timer runs, the resend container stays hidden. It is shown only in onFinish,
        // which is how the resend link becomes available again.
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisRemaining: Long) {
                val formattedDuration = formatDuration(millisRemaining)
                countdownTimer.text = formattedDuration
                relativeLayout.hide()
            }

            override fun onFinish() {
                countdownTimer.text = "00 : 00"
                relativeLayout.show()
            }
        }
    }

    private fun setupListeners() {
        button_login.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Submits the trimmed field text together with the channel and the target address,
                // which are stringified, so null becomes "null".
                otpViewModel.submitOtp(edit_text_email_value.text.toString().trim(),
                    inputType.toString(),
                    otpString.toString())
            }
        })

        edit_text_email_value.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(otpCode: Editable?) {
                // Empty text returns early, so the enabled state stays whatever it was before the
                // field was emptied.
                if (otpCode.isNullOrEmpty()) return
                button_login.isEnabled = otpCode.length >= 6
            }
        })

        tv_clik_resend_otp.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                otpViewModel.resendOtp(otpString.toString(), inputType.toString())
            }
        })

        btn_switch_otp_by_email.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Goes back to the previous page, where the identifier can be entered again.
                onBackPressed()
            }
        })

        btn_switch_otp_by_wa.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                showWhatsAppLayout()
                // inputType is set before resendOtp runs, so when the resend succeeds onOtpResent
                // sees the same channel and raises resendCount from 0 to 1.
                inputType = "whatsapp"
                txtInfo.text = "Input Kode OTP yang dikirimkan melalui ${inputType} ke " +
                        "${otpString?.maskPhoneNumber()}"
                resendCount = 0
                otpViewModel.resendOtp(otpString.toString(), inputType.toString())
            }
        })

        btn_switch_otp_by_sms.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                showSmsLayout()
                inputType = "sms"
                txtInfo.text = "Input Kode OTP yang dikirimkan melalui ${inputType} ke " +
                        "${otpString?.maskPhoneNumber()}"
                resendCount = 0
                otpViewModel.resendOtp(otpString.toString(), inputType.toString())
            }
        })

        btn_switch_to_wa_sms.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // The timer is cancelled before leaving. onDestroy cancels it again later, which
                // has no further effect.
                timerObject.cancel()
                onBackPressed()
            }
        })
    }

    /**
     * The email layout offers only the way back to WhatsApp or SMS entry, hiding all three channel
     * switch buttons and their label.
     */
    private fun showEmailLayout() {
        btn_switch_to_wa_sms.show()
        btn_switch_otp_by_sms.hide()
        btn_switch_otp_by_wa.hide()
        btn_switch_otp_by_email.hide()
        textView12.hide()
    }

    /**
     * Each phone layout hides the button for its own channel and shows the other two options.
     */
    private fun showSmsLayout() {
        btn_switch_otp_by_sms.hide()

        btn_switch_otp_by_email.show()
        btn_switch_otp_by_wa.show()
        textView12.show()
        btn_switch_to_wa_sms.hide()
    }

    private fun showWhatsAppLayout() {
        btn_switch_otp_by_sms.show()
        btn_switch_otp_by_email.show()
        btn_switch_otp_by_wa.hide()
        textView12.show()
        btn_switch_to_wa_sms.hide()
    }

    private fun showLoginError(msg: String?, code: String?, data: String?) {
        Logger.d(" >>>>> onLoginFailed ${inputType}")
        button_login.show()
        progress_bar_login.hide()
        edit_text_email_value.text?.clear()

        // The remaining-attempts label is shown only when data is non-empty and is not the literal
        // text "null".
        if (data.isNullOrEmpty()) {
            tv_remaining.hide()
        } else {
            if (data == "null") {
                tv_remaining.hide()
            } else {
                tv_remaining.show()
                val result = JSONObject(data)
                val attempts = if (result.has("remaining")) {
                    // The count arrives as a number that may carry ".0"; for example, a remaining
                    // value of 2.0 is shown as "2".
                    val attempts = result.get("remaining").toString().replace(".0", "")
                    attempts
                } else {
                    ""
                }
                tv_remaining.text = "Sisa percobaan input OTP: $attempts kali"
            }
        }

        // Both 404 and 409 open the OTP_INVALID dialog, 406 opens the suspended dialog and 422 the
        // expired one. 423, 400 and 500 show only the message, and any other code shows nothing
        // beyond the UI reset above.
        when (code) {
            "404" -> {
                edit_text_email_value.text?.clear()
                LoginOtpDialogFragment.newInstance(bundleOf(
                    "OTP_STRING" to otpString,
                    "OTP_MESSAGE" to msg,
                    "INPUT_TYPE" to inputType,
                    "DIALOG_TYPE" to "OTP_INVALID"
                )).show(supportFragmentManager, "pop up response otp")
            }

            "406" -> {
                LoginOtpDialogFragment.newInstance(bundleOf(
                    "OTP_STRING" to otpString,
                    "OTP_MESSAGE" to msg,
                    "INPUT_TYPE" to inputType,
                    "DIALOG_TYPE" to "OTP_SUSPENDED"
                )).show(supportFragmentManager, "pop up response otp")
            }

            "409" -> {
                LoginOtpDialogFragment.newInstance(bundleOf(
                    "OTP_STRING" to otpString,
                    "OTP_MESSAGE" to msg,
                    "INPUT_TYPE" to inputType,
                    "DIALOG_TYPE" to "OTP_INVALID"
                )).show(supportFragmentManager, "pop up response otp")
            }

            "422" -> {
                edit_text_email_value.text?.clear()
                LoginOtpDialogFragment.newInstance(bundleOf(
                    "OTP_STRING" to otpString,
                    "OTP_MESSAGE" to msg,
                    "INPUT_TYPE" to inputType,
                    "DIALOG_TYPE" to "OTP_EXPIRED"
                )).show(supportFragmentManager, "pop up response otp")
            }
            "423" -> {
                showErrorMessage(msg)
            }
            "400" -> {
                showErrorMessage(msg)
            }
            "500" -> {
                showErrorMessage(msg)
            }
        }

    }

    /** Called when login with OTP succeeds. */
    private fun onLoginSuccess(profile: ProfileModel.Data) {
        Logger.d("USER ID ->>> " + profile.user_id)
        Logger.d("USER ID ->>> " + profile.id)

        updateUserProfile(profile)

        // Show success dialog
        LoginOtpDialogFragment.newInstance(bundleOf(
            "OTP_STRING" to "",
            "INPUT_TYPE" to "",
            "INPUT_TOKEN_OTP" to profile.token,
            "DIALOG_TYPE" to "OTP_SUCCESS"
        )).show(supportFragmentManager, "pop up response otp")
    }

    private fun showLoginLoading() {
        button_login.hide()
        progress_bar_login.show()
    }

    private fun showResendProgress() {
        pb_resend_otp_login.show()
    }

    private fun hideResendProgressWithError(msg: String?) {
        pb_resend_otp_login.hide()
        showErrorMessage(msg)
    }


    private fun onOtpResent(message: String?, inputType: String?) {
        timerObject.cancel()
        pb_resend_otp_login.hide()
        if (message != null && message.isNotEmpty()) {
            showErrorMessage(message)
        }
        // The comparison uses the channel from before this call, because this.inputType is updated
        // further down in the when block.
        if (inputType == this.inputType) {
            //note increase 1 counter when current inputType
            // and requested resend type equal
            resendCount++
        } else {
            // if switching input type, reset the counter
            resendCount = 0
        }

        // Any channel other than "email" or "sms", including null, falls into the WhatsApp branch
        // and the phone-number mask.
        when (inputType) {
            "email" -> {
                showEmailLayout()
                this.inputType = inputType
                txtInfo.text =
                    "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.maskEmail()}"
            }

            "sms" -> {
                showSmsLayout()
                this.inputType = inputType
                txtInfo.text =
                    "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.maskPhoneNumber()}"
            }

            else -> {
                showWhatsAppLayout()
                this.inputType = inputType
                txtInfo.text =
                    "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.maskPhoneNumber()}"
            }
        }

        // Counts 1 to 3 keep the 60-second timer. The fourth resend in a row on the same channel
        // makes resendCount 4 and starts a 300 000 ms timer, which is five minutes.
        if (resendCount <= 3) {
            timerDurationMillis.let {
                timerObject = createCountDownTimer(it, 1000, tv_timer_otp, container_resend)
                timerObject.start()
            }
        } else {
            timerObject = createCountDownTimer(300000, 1000, tv_timer_otp, container_resend)
            timerObject.start()
        }
    }

    private fun startOtpTimer() {
        // Set text informing user where OTP was sent and manage button states/UI based on input type
        when (inputType == "email") {
            false -> {
                if (inputType == "sms") {
                    showSmsLayout()
                } else {
                    showWhatsAppLayout()
                }
                txtInfo.text =
                    "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.maskPhoneNumber()}"
            }

            else -> {
                showEmailLayout()
                txtInfo.text =
                    "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.maskEmail()}"
            }
        }

        // The first timer always uses timerDurationMillis. resendCount does not affect it, because
        // no resend has happened yet.
        timerDurationMillis.let {
            timerObject = createCountDownTimer(it, 1000, tv_timer_otp, container_resend)
            timerObject.start()
        }
    }

    /** Moengage event attributes for a successful OTP verification. */
    object MoengageLogEventBuilder : (MutableList<Pair<String, Any?>>) -> Unit {

        /**
         * Implements the list-filling function type so that this object can be passed directly to
         * setMoengageLogEvent. Each call appends current_page and success_status set to true to
         * the given list.
         */
        override fun invoke(builder: MutableList<Pair<String, Any?>>) {
            fillMoengageEvent(builder)
        }

        private fun fillMoengageEvent(builder: MutableList<Pair<String, Any?>>) {
            with(builder) {
                add("current_page" to "Verification OTP Login")
                add("success_status" to true)
            }
        }
    }

    companion object
}
