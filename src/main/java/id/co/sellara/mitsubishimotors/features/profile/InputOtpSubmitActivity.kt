/*
 * Runs the OTP step of account deletion: the user gets a code by email, WhatsApp or SMS, enters it
 * in a PinView (or has it filled from incoming message text) and submits it through
 * ProfileViewModel.postRequestDeleteAccount. The starting channel and its destination arrive as
 * intent extras; the switch buttons change inputType and ask the view model to resend, and each
 * successful resend comes back through otpState into switchOtpMethod, which redraws the channel
 * buttons and restarts the countdown. Submit results arrive through validatePhoneOrEmail: success
 * logs an analytics event, logs the MoEngage user out and shows a dialog, while failures are
 * mapped by response code to dialogs or toasts. inputType, attemptCount, timerObject and
 * timerStopped are shared between the click handlers and these observers.
 */
package id.co.sellara.mitsubishimotors.features.profile

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.chaos.view.PinView
import com.moe.pushlibrary.MoEHelper
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getprofile.model.PostOTPDeleteAccount
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import swarajsaaj.smscodereader.interfaces.OtpListener
import swarajsaaj.smscodereader.receivers.OtpReader
import unnamed.BaseActivity
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.DeleteAccountOtpDialogFragment
import unnamed.OtpEvent
import unnamed.OtpState
import unnamed.ProfileViewModel
import unnamed.SafeClickListener
import unnamed.StringUtils
import unnamed.UserSession
import unnamed.hide
import unnamed.inject
import unnamed.show
import unnamed.viewModel

/**
 * Implements OtpListener so incoming message text reaches onOtpReceived.
 */
class InputOtpSubmitActivity : BaseActivity(), OtpListener {

    companion object {
        /**
         * Extra keys the launching intent carries: INPUT_TYPE_KEY holds the channel and METHOD_KEY
         * the email address or phone number the first code was sent to.
         */
        const val INPUT_TYPE_KEY = "INPUT_TYPE"
        const val METHOD_KEY = "METHOD_VALUE"
        /**
         * Channel names compared against inputType and against the method reported by a resend,
         * and passed as strings to resendOtp.
         */
        private const val EMAIL = "email"
        private const val WHATSAPP = "whatsapp"
        private const val SMS = "sms"
    }

    /**
     * lateinit because it is first built in initOtpScreen; switchOtpMethod replaces it with a new
     * timer after every successful resend, cancelling the current one before reassigning.
     */
    private lateinit var timerObject: CountDownTimer
    private val viewModel: ProfileViewModel by viewModel()

    /**
     * Channel currently in use; starts from the intent and is overwritten by each switch button
     * and by switchOtpMethod.
     */
    private var inputType: String? = null
    /**
     * Destination from the intent; it is masked only on the first screen and passed to the result
     * dialogs, while later switches read email and phone from the cached profile instead.
     */
    private var methodValue: String? = null
    /**
     * Normal countdown of 60 000 ms; switchOtpMethod uses five minutes instead once attemptCount
     * passes 3.
     */
    private var timerDurationMillis : Long = 60 * 1000
    /**
     * Counts successful resends on the same channel; every switch button resets it to 0.
     */
    private var attemptCount = 0

    /**
     * Set when the email-group WhatsApp switch cancels the timer before its resend completes.
     */
    private var timerStopped = false

    val router: NavigationRouter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_otp_submit)
        inputType = intent.getStringExtra(INPUT_TYPE_KEY)
        methodValue = intent.getStringExtra(METHOD_KEY)
        // initOtpScreen runs before observeViewModel so timerObject exists before any otpState
        // Success can reach switchOtpMethod, which cancels it first.
        initOtpScreen()
        observeViewModel()
        setupClickListeners()
        OtpReader.a(this, "ACMEAUTO");
    }

    private fun initOtpScreen() {
        // The cached session object is cast to ProfileModel.Data; a null cache leaves phone and
        // email null.
        val userData = UserSession.instance.getCachedData<Any>()?.let { it as ProfileModel.Data }
        val phone = userData?.phone
        val email = userData?.email
        Logger.d(">>> check phone=$phone && email=$email")
        if (inputType == EMAIL) {
            // A user with an email but no phone has no other channel to switch to, so every switch
            // control is hidden; otherwise the email group's alternatives are offered.
            if (phone.isNullOrEmpty() && email != null) {
                hide(findViewById(R.id.container_switch_grup_email))
                hide(findViewById(R.id.container_switch_otp))
                hide(findViewById(R.id.tv_title_other_method))
            }else{
                show(findViewById(R.id.tv_title_other_method))
                showEmailGroup()
            }
            findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + methodValue?.let { StringUtils.maskEmail(it) }
        } else {
            if (inputType == SMS) showSmsGroup() else showWaGroup()
            findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + methodValue?.let { StringUtils.maskPhone(it) }
        }
        // Initialize timer
        timerObject = createCountdownTimer(timerDurationMillis,1000, findViewById(R.id.tv_timer_otp), findViewById(R.id.container_resend))
        timerObject.start()
    }

    private fun observeViewModel() {
        viewModel.apply {
            // Result of submitting the PIN; a null value is ignored.
            validatePhoneOrEmail.observe(this@InputOtpSubmitActivity) {
                when (it) {
                    is OtpEvent.Success -> {
                        setMoengageLogEvent("Delete Account - Submit") {
                            add("current_page" to "Delete Account")
                            add("success_status" to true)
                            add("user_id" to UserSession.instance.userId)
                            add("user_name" to UserSession.instance.getStoredString())
                        }
                        // The submit event is logged before logoutUser, so it is sent while the
                        // MoEngage user is still logged in.
                        MoEHelper.getInstance(this@InputOtpSubmitActivity).logoutUser()
                        DeleteAccountOtpDialogFragment.newInstance(
                            bundleOf(
                                "OTP_STRING" to methodValue,
                                "OTP_MESSAGE" to it.message,
                                "INPUT_TYPE" to inputType,
                                "DIALOG_TYPE" to "OTP_SUCCESS"
                            )
                        ).show(supportFragmentManager, "pop up response otp")

                    }

                    is OtpEvent.Failed -> handleSubmitResponse(it.message, it.responseCode, it.responseJson)
                    null -> {}
                }
            }
            // True while the submit request is in flight, swapping the submit button for its
            // progress bar.
            loadingStateData.observe(this@InputOtpSubmitActivity) { isSubmit ->
                if (isSubmit) showSubmitProgress() else showSubmitButton()
            }
            // State of resend requests, shared by the resend link and every switch button.
            otpState.observe(this@InputOtpSubmitActivity) {
                when (it) {
                    is OtpState.Error -> {
                        showResendError(it.message)
                    }

                    OtpState.Loading -> show(findViewById<ProgressBar>(R.id.pb_resend_delete_account))
                    OtpState.Idle -> {}
                    is OtpState.Success -> switchOtpMethod((it).message, (it).method)
                }
            }
        }
    }

    private fun setupClickListeners() {
        // email and phone are read once here and captured by the switch handlers, so later changes
        // to the cached profile do not reach them.
        val userData = UserSession.instance.getCachedData<Any>()?.let { it as ProfileModel.Data }
        val email = userData?.email
        val phone = userData?.phone
        findViewById<Button>(R.id.button_login).setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                // Sends the trimmed PIN text; the second PostOTPDeleteAccount argument is always
                // empty here.
                val submitOtp = PostOTPDeleteAccount(findViewById<PinView>(R.id.edit_text_email_value).text.toString().trim(),"")
                viewModel.postRequestDeleteAccount(submitOtp)
            }
        })
        findViewById<PinView>(R.id.edit_text_email_value).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // Only non-empty text changes the button, enabling it from six characters on;
                // clearing the text leaves its state as it was, which is why handleSubmitResponse
                // disables it itself before clearing.
                if (!s.isNullOrEmpty()) {
                    findViewById<Button>(R.id.button_login).isEnabled = s.length >= 6
                }
            }

        })

        findViewById<TextView>(R.id.tv_clik_resend_otp).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Resends on whatever channel inputType currently holds.
                viewModel.resendOtp(inputType.toString())
            }
        })

        findViewById<Button>(R.id.btn_switch_otp_by_email).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                showEmailGroup()
                // Each switch updates the UI and inputType before the request, so when the resend
                // succeeds switchOtpMethod sees method == inputType and raises attemptCount from 0
                // to 1.
                inputType = EMAIL
                attemptCount = 0
                findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + email?.let { StringUtils.maskEmail(it) }
                viewModel.resendOtp(inputType.toString())
            }
        })
        findViewById<Button>(R.id.btn_switch_otp_by_wa).setOnClickListener(object: SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                showWaGroup()
                inputType = WHATSAPP
                findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + phone?.let { StringUtils.maskPhone(it) }
                attemptCount = 0
                viewModel.resendOtp(inputType.toString())
            }
        })
        findViewById<Button>(R.id.btn_switch_otp_by_sms).setOnClickListener(object: SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                showSmsGroup()
                inputType = SMS
                findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + phone?.let { StringUtils.maskPhone(it) }
                attemptCount = 0
                viewModel.resendOtp(inputType.toString())
            }

        })
        findViewById<Button>(R.id.btn_switch_otp_by_sms_email_group).setOnClickListener(object: SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                showSmsGroup()
                inputType = SMS
                findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + phone?.let { StringUtils.maskPhone(it) }
                attemptCount = 0
                viewModel.resendOtp(inputType.toString())
            }

        })
        findViewById<Button>(R.id.btn_switch_otp_by_wa_email_group).setOnClickListener(object: SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                showWaGroup()
                // Unlike the other switches this one cancels the countdown at once and sets
                // timerStopped, so showResendError knows to reveal the resend link if the request
                // fails.
                timerObject.cancel()
                timerStopped = true
                inputType = WHATSAPP
                findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + phone?.let { StringUtils.maskPhone(it) }
                attemptCount = 0
                viewModel.resendOtp(inputType.toString())
            }
        })
    }

    /**
     * Builds, without starting, a timer that hides the resend container on every tick and shows it
     * with "00 : 00" on finish; callers must call start().
     */
    private fun createCountdownTimer(
        duration: Long,
        interval: Long,
        timer1: TextView,
        constraintLayout: RelativeLayout
    ): CountDownTimer {
        return object : CountDownTimer(duration, interval) {
            override fun onTick(millisUntilFinished: Long) {
                timer1.text = formatCountdown(millisUntilFinished)
                hide(constraintLayout)
            }

            override fun onFinish() {
                timer1.text = "00 : 00"
                show(constraintLayout)
            }
        }
    }

    /**
     * Splits the remaining time into whole minutes and leftover seconds: 75 000 ms gives 1 minute
     * and 75 − 60 = 15 seconds, formatted "01 : 15 " with a trailing space.
     */
    private fun formatCountdown(millisUntilFinished: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        val seconds =
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                minutes
            )
        return String.format(Locale.getDefault(), "%02d : %02d ", minutes, seconds)
    }

    /**
     * Shown while loadingStateData is true; showSubmitButton reverses it.
     */
    private fun showSubmitProgress() {
        hide(findViewById<Button>(R.id.button_login))
        show(findViewById<ProgressBar>(R.id.progress_bar_login))
    }

    private fun showSubmitButton() {
        show(findViewById<Button>(R.id.button_login))
        hide(findViewById<ProgressBar>(R.id.progress_bar_login))
    }

    /**
     * Handles a failed resend: hides the resend progress and toasts the message.
     */
    private fun showResendError(message: String) {
        hide(findViewById<ProgressBar>(R.id.pb_resend_delete_account))
        // After the email-group WhatsApp switch the cancelled timer will never call onFinish, so
        // it is called directly to show "00 : 00" and the resend link; the flag is cleared so this
        // happens once.
        if (timerStopped) {
            timerStopped = false
            timerObject.onFinish()
        }
        showToast(message)
    }

    /**
     * Applies a successful resend: cancels the running timer, updates attemptCount, redraws the
     * channel controls for method and restarts the countdown.
     */
    private fun switchOtpMethod(
        message: String,
        method: String
    ) {
        timerObject.cancel()
        val userData = UserSession.instance.getCachedData<Any>()?.let { it as ProfileModel.Data }
        val email = userData?.email
        val phone = userData?.phone
        hide(findViewById<ProgressBar>(R.id.pb_resend_delete_account))

        // An empty message from the view model shows no toast.
        if (message.isNotEmpty()) {
            showToast(message)
        }

        // Compared before inputType is overwritten below: a repeat on the same channel counts up,
        // any other method resets to 0.
        if (method == inputType) {
            attemptCount++
        } else {
            attemptCount = 0
        }
        // Same layout choice as initOtpScreen, but the info text uses the cached email rather than
        // methodValue.
        if (method == EMAIL) {

            if (phone.isNullOrEmpty() && email != null) {
                hide(findViewById<ConstraintLayout>(R.id.container_switch_grup_email))
                hide(findViewById<ConstraintLayout>(R.id.container_switch_otp))
                hide(findViewById<TextView>(R.id.tv_title_other_method))
            }else{
                show(findViewById<TextView>(R.id.tv_title_other_method))
                showEmailGroup()
            }

            inputType = method
            findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + email?.let {
                StringUtils.maskEmail(it)
            }
        } else {
            if (method == SMS) showSmsGroup() else showWaGroup()
            inputType = method
            findViewById<TextView>(R.id.tv_otp_info).text = "Input Kode OTP yang dikirimkan melalui $inputType ke " + phone?.let {
                StringUtils.maskPhone(it)
            }
        }
        // Worked count: resends on one channel give attemptCount 1, 2 and 3 with a 60 s timer; the
        // fourth makes it 4 and the timer 300 000 ms.
        val duration = if (attemptCount <= 3) timerDurationMillis else 5 * 60 * 1000L
        timerObject = createCountdownTimer(duration, 1000, findViewById(R.id.tv_timer_otp), findViewById(R.id.container_resend))
        timerObject.start()
        // The new timer is running, so any flag left by a WhatsApp switch is cleared.
        timerStopped = false
    }

    override fun onDestroy() {
        // Needed because timerObject is lateinit and reading it before initOtpScreen assigned it
        // throws UninitializedPropertyAccessException.
        if (::timerObject.isInitialized) {
            timerObject.cancel()
        }
        super.onDestroy()
    }

    private fun handleSubmitResponse(
        message: String?,
        responseCode: String?,
        responseJson: String?
    ) {
        // Every failure resets the form first: button disabled but visible, progress hidden, PIN
        // cleared.
        findViewById<Button>(R.id.button_login).isEnabled = false
        show(findViewById<Button>(R.id.button_login))
        hide(findViewById<ProgressBar>(R.id.progress_bar_login))
        findViewById<PinView>(R.id.edit_text_email_value).text?.clear()

        if (!responseJson.isNullOrEmpty()) {
            // The literal string "null" is handled like an absent body and hides the
            // remaining-attempts text.
            if (responseJson == "null") {
                hide(findViewById<TextView>(R.id.tv_remaining))
            } else {
                show(findViewById<TextView>(R.id.tv_remaining))
                val jsonObject = JSONObject(responseJson)
                val remaining = if (jsonObject.has("remaining")) {
                    // Whole numbers read back as doubles print with ".0", which is stripped: 3.0
                    // becomes "3"; a missing key leaves the count blank.
                    jsonObject.get("remaining").toString().replace(".0", "")
                } else ""
                findViewById<TextView>(R.id.tv_remaining).text = "Sisa percobaan input OTP: $remaining kali"
            }
        } else {
            hide(findViewById<TextView>(R.id.tv_remaining))
        }

        // 404 and 409 both show the OTP_INVALID dialog, 406 OTP_SUSPENDED and 422 OTP_EXPIRED;
        // 400, 423 and 500 only toast the message, and any other code changes nothing beyond the
        // reset above.
        when (responseCode) {

            "400" -> showToast(message)
            "404" -> {
                findViewById<PinView>(R.id.edit_text_email_value).text?.clear()
                DeleteAccountOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to methodValue,
                        "OTP_MESSAGE" to message,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_INVALID"
                    )
                ).show(supportFragmentManager, "pop up response otp")

            }

            "406" -> {
                DeleteAccountOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to methodValue,
                        "OTP_MESSAGE" to message,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_SUSPENDED"
                    )
                ).show(supportFragmentManager, "pop up response otp")
            }

            "409" -> {
                DeleteAccountOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to methodValue,
                        "OTP_MESSAGE" to message,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_INVALID"
                    )
                ).show(supportFragmentManager, "pop up response otp")
            }

            "422" -> {
                DeleteAccountOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to methodValue,
                        "OTP_MESSAGE" to message,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_EXPIRED"
                    )
                ).show(supportFragmentManager, "pop up response otp")
            }
            "423", "500" -> {
                showToast(message)
            }

            else -> {}
        }
    }

    /**
     * Email channel view: shows its own container of alternatives and hides the phone-channel
     * container with its buttons and label.
     */
    private fun showEmailGroup() {
        show(findViewById<ConstraintLayout>(R.id.container_switch_grup_email))
        hide(findViewById<ConstraintLayout>(R.id.container_switch_otp))
        hide(findViewById<Button>(R.id.btn_switch_otp_by_sms))
        hide(findViewById<Button>(R.id.btn_switch_otp_by_wa))
        hide(findViewById<Button>(R.id.btn_switch_otp_by_email))
        hide(findViewById<TextView>(R.id.textView12))
    }

    /**
     * SMS view: shows the phone-channel container, offering email and WhatsApp and hiding the SMS
     * button.
     */
    private fun showSmsGroup() {
        hide(findViewById<Button>(R.id.btn_switch_otp_by_sms))
        show(findViewById<Button>(R.id.btn_switch_otp_by_email))
        show(findViewById<Button>(R.id.btn_switch_otp_by_wa))
        show(findViewById<TextView>(R.id.textView12))
        hide(findViewById<ConstraintLayout>(R.id.container_switch_grup_email))
        show(findViewById<ConstraintLayout>(R.id.container_switch_otp))
    }

    /**
     * WhatsApp view mirrors showSmsGroup, hiding only the WhatsApp button.
     */
    private fun showWaGroup() {
        show(findViewById<Button>(R.id.btn_switch_otp_by_sms))
        show(findViewById<Button>(R.id.btn_switch_otp_by_email))
        hide(findViewById<Button>(R.id.btn_switch_otp_by_wa))
        show(findViewById<TextView>(R.id.textView12))
        hide(findViewById<ConstraintLayout>(R.id.container_switch_grup_email))
        show(findViewById<ConstraintLayout>(R.id.container_switch_otp))
    }


    override fun onOtpReceived(otp: String?) {
        otp?.let {
            // Takes the first run of six digits: "Your code is 1234567" fills "123456", and text
            // without six consecutive digits leaves the PIN untouched. Filling triggers
            // afterTextChanged, which enables the button, but nothing submits on its own.
            val regex = "(|^)\\d{6}".toRegex()
            regex.find(otp)?.let { matchResult ->
                findViewById<PinView>(R.id.edit_text_email_value)?.setText(matchResult.value)
            }
        }
    }

}
