/*
 * Verifies a registration one-time code. The screen reads the contact, username and delivery
 * channel from the launching intent, shows the matching channel-switch buttons and starts a resend
 * countdown, then passes code submissions and resend requests to the view model. Results come back
 * through three LiveData streams observed in observeViewModel. A validation result opens an
 * OtpDialogFragment, shows an error, or on success sends the profile to analytics, and a resend
 * result restarts the countdown with a length that depends on resendCount. otpString, inputType,
 * username and resendCount are mutable state that the click handlers read and that channel
 * switches and resends rewrite.
 */
package id.co.sellara.mitsubishimotors.features.register.presenter.otp.validation

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.chaos.view.PinView
import com.moe.pushlibrary.MoEHelper
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import swarajsaaj.smscodereader.interfaces.OtpListener
import swarajsaaj.smscodereader.receivers.OtpReader
import unnamed.BaseActivity
import unnamed.DateUtils
import unnamed.Gender
import unnamed.Logger2
import unnamed.OtpDialogFragment
import unnamed.ProfileState
import unnamed.SafeClickListener
import unnamed.StringUtils
import unnamed.UiState
import unnamed.UserSession
import unnamed.OtpValidationRegisterViewModel
import unnamed.hide
import unnamed.show

/**
 * Implements OtpListener so that an incoming SMS can fill the pin field through onOtpReceived.
 */
class OtpValidationRegisterActivity : BaseActivity(), OtpListener {

    /**
     * Injected lazily by Koin. It is first touched in setupListeners and observeViewModel, both
     * called after setContentView.
     */
    private val viewModel by viewModel<OtpValidationRegisterViewModel>()

    /**
     * The phone number or email the code was sent to, from the OTP_STRING extra. It is formatted
     * for the info label and passed into every request and dialog.
     */
    private var otpString: String? = null
    /**
     * The delivery channel. The layout code treats "email" and "sms" specially and any other value
     * as WhatsApp. The switch buttons and each resend result rewrite it.
     */
    private var inputType: String? = null
    private var username: String? = null
    /**
     * Counts resends that come back on the same channel as the previous one. A change of channel
     * resets it to 0, and once it passes 3 the next countdown runs five minutes instead of one.
     */
    private var resendCount = 0
    /**
     * Holds the running countdown. Each restart assigns a new timer, which is why the
     * ResendSuccess branch cancels the old one before onResendOtp replaces it; otherwise two
     * timers would write to the same views.
     */
    private lateinit var timerObject: CountDownTimer
    /**
     * 1 × 60 × 1000 = 60,000 ms, the normal wait before resend is offered again.
     */
    private var timerDurationMillis = 1 * 60 * 1000L // 1 minute in milliseconds

    /**
     * Logs the registration event, sets the analytics identity and profile attributes on
     * MoEHelper, and then logs a second event.
     */
    private fun registerMoEngageUser(data: ProfileModel.Data) {
        setMoengageLogEvent("Register with OTP - Verification") {
            add("current_page" to "Request OTP Register")
            add("success_status" to true)
        }
        val moEHelper = MoEHelper.getInstance(applicationContext)
        // Picks the unique id in this order: a non-empty user_id, then id as text, then a fresh
        // random UUID. For example, user_id "" with id 42 gives "42".
        if (data.user_id.isEmpty()) {
            if (data.id != null) {
                moEHelper.setUniqueId(data.id.toString())
            } else {
                moEHelper.setUniqueId(UUID.randomUUID().toString())
            }
        } else {
            moEHelper.setUniqueId(data.user_id)
        }
        moEHelper.setFullName(data.fullname.orEmpty())
        moEHelper.setEmail(data.email.orEmpty())
        moEHelper.setNumber(data.phone.orEmpty())

        // Any gender other than "male" in any letter case, including a null gender, is sent as
        // female.
        moEHelper.setGender(
            when (data.gender?.lowercase(Locale.getDefault())) {
                "male" -> Gender.MALE
                else -> Gender.FEMALE
            }
        )

        // Set Birthdate safely
        val birthDate = data.birthdate?.let { dateStr ->
            DateUtils.parseCalendar(dateStr, "yyyy-MM-dd")?.time
        } ?: Date()
        // A null birthdate and an unparseable one both fall through to Date(), so the current time
        // is sent in either case.
        moEHelper.setBirthDate(birthDate)

        moEHelper.setUserAttribute("is_vehicle_exist", data.isVehicleExist)

        // This event picks user_id with the same precedence as above, computed again here, and
        // sends success_status as the number 1.
        setTdLogEvent("t107005_mymitsubishiapp_registerotpverify") {
            add("current_page" to "registerwithotpverification")
            add("action" to "register")
            add("success_status" to 1)
            if (data.user_id.isNotEmpty()) {
                add("user_id" to data.user_id)
            } else if (data.id != null) {
                add("user_id" to data.id.toString())
            } else {
                add("user_id" to UUID.randomUUID().toString())
            }
        }
    }

    /**
     * Handles a failed verification. data is an optional JSON string carrying the remaining
     * attempts, and code selects the dialog or error to show.
     */
    private fun handleVerifyResult(message: String, code: String?, data: String?) {
        findViewById<ProgressBar>(R.id.progress_bar_login).hide()
        findViewById<Button>(R.id.button_register).show()

        // Disabling the button before clearing the pin is needed because the text watcher ignores
        // empty text. The button is enabled again only after six characters are typed.
        findViewById<Button>(R.id.button_register).isEnabled = false
        findViewById<PinView>(R.id.edit_text_code_value).text?.clear()

        // Both an empty payload and the literal text "null" mean there is no attempt count, so the
        // label is hidden.
        if (data.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_remaining_register).hide()
        } else if (data == "null") {
            findViewById<TextView>(R.id.tv_remaining_register).hide()
        } else {
            findViewById<TextView>(R.id.tv_remaining_register).show()
            val jsonObject = JSONObject(data)
            // For example, {"remaining":2.0} gives "2.0", and removing ".0" leaves "2". If the key
            // is missing, the label shows an empty count.
            val result = (
                if (jsonObject.has("remaining")) jsonObject.get("remaining").toString(
                ) else "").replace(".0", "")
            findViewById<TextView>(R.id.tv_remaining_register).text =
                "Sisa percobaan input OTP: $result kali"
        }
        // 400, 423 and 500 show a plain error. 404 and 409 open the invalid-code dialog, 422 the
        // expired dialog, and 406 the suspended dialog. Any other code, or null, changes nothing
        // beyond the attempts label.
        when (code) {
            "400" -> {
                showErrorMessage(message)
            }
            "404" -> {
                // The dialog receives the contact, username, channel and message so it can act on
                // the same OTP session.
                OtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to otpString,
                        "USERNAME" to username,
                        "OTP_MESSAGE" to message,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_INVALID",
                    )
                ).show(supportFragmentManager, "pop up response otp")
            }
            "422" -> {
                OtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to otpString,
                        "OTP_MESSAGE" to message,
                        "USERNAME" to username,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_EXPIRED",
                    )
                ).show(supportFragmentManager, "pop up response otp")
            }
            "423" -> {
                showErrorMessage(message)
            }
            "406" -> {
                OtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to otpString,
                        "USERNAME" to username,
                        "OTP_MESSAGE" to message,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_SUSPENDED",
                    )
                ).show(supportFragmentManager, "pop up response otp")
            }
            "500" -> {
                showErrorMessage(message)
            }
            "409" -> {
                OtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to otpString,
                        "OTP_MESSAGE" to message,
                        "USERNAME" to username,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_INVALID",
                    )
                ).show(supportFragmentManager, "pop up response otp")
            }
        }
    }

    private fun showResendProgress() {
        findViewById<ProgressBar>(R.id.pb_resend_register).show()
    }

    private fun showInvalidContactError() {
        showErrorMessage("Silakan masukkan email/nomor hp yang valid")
    }

    /**
     * Hides the resend spinner that showResendProgress turned on before it shows the error.
     */
    private fun showResendError(error: String) {
        findViewById<ProgressBar>(R.id.pb_resend_register).hide()
        showErrorMessage(error)
    }

    /**
     * The spinner replaces the submit button until handleVerifyResult or onRegisterSuccess swaps
     * them back.
     */
    private fun showVerifyLoading() {
        findViewById<ProgressBar>(R.id.progress_bar_login).show()
        findViewById<Button>(R.id.button_register).hide()
    }

    /**
     * Runs after a successful resend, with the channel the server used.
     */
    private fun onResendOtp(message: String, input_type: String) {
        findViewById<ProgressBar>(R.id.pb_resend_register).hide()
        // A non-empty success message is still shown, through showErrorMessage.
        if (message.isNotEmpty()) {
            showErrorMessage(message)
        }
        // The comparison runs before inputType is overwritten, so it checks against the previous
        // channel. For example, after the SMS switch sets the count to 0, the matching "sms"
        // result raises it to 1.
        if (input_type == inputType) resendCount++ else resendCount = 0
        if (input_type == "email") {
            showEmailOtpLayout()
            inputType = input_type
            findViewById<TextView>(R.id.tv_otp_info).text =
                "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${
                    otpString?.let { StringUtils.formatEmail(it) }
                }"
        } else {
            if (input_type == "sms") {
                showSmsOtpLayout()
            } else {
                showWaOtpLayout()
            }
            inputType = input_type
            findViewById<TextView>(R.id.tv_otp_info).text =
                "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.let { StringUtils.formatPhoneNumber(it) }}"
        }
        // With counts 0 to 3 the timer runs for one minute. From the fourth consecutive resend on
        // the same channel (count 4) it runs 5 × 60 × 1000 = 300,000 ms.
        if (resendCount <= 3) {
            timerObject = createCountdownTimer(
                timerDurationMillis, 1000L,
                findViewById<TextView>(R.id.tv_timer_otp),
                findViewById<RelativeLayout>(R.id.container_resend)
            )
            timerObject.start()
        } else {
            timerObject = createCountdownTimer(
                5 * 60 * 1000L, 1000L,
                findViewById<TextView>(R.id.tv_timer_otp),
                findViewById<RelativeLayout>(R.id.container_resend)
            )
            timerObject.start()
        }
    }

    /**
     * Runs after verification succeeds. It sends the profile to analytics, sets the session flag
     * and opens the success dialog with the returned token.
     */
    private fun onRegisterSuccess(data: ProfileModel.Data) {
        Logger2.d("USER ID ->>> ${data.user_id}")
        Logger2.d("USER ID ->>> ${data.id}")
        findViewById<ProgressBar>(R.id.progress_bar_login).hide()
        findViewById<Button>(R.id.button_register).show()
        registerMoEngageUser(data)

        findViewById<ProgressBar>(R.id.progress_bar_login).hide()
        findViewById<Button>(R.id.button_register).show()
        UserSession.instance.setOtherFlag(true)

        // The success dialog gets a blank contact and channel, and carries the token under
        // INPUT_TOKEN_OTP.
        OtpDialogFragment.newInstance(
            bundleOf(
                "OTP_STRING" to "",
                "INPUT_TYPE" to "",
                "USERNAME" to username,
                "INPUT_TOKEN_OTP" to data.token,
                "DIALOG_TYPE" to "OTP_SUCCESS",
            )
        ).show(supportFragmentManager, "pop up response otp")
    }

    /**
     * Takes the first six consecutive digits in the message and writes them into the pin field.
     * For example, "code 123456 valid" gives "123456". The write triggers the text watcher, which
     * enables submit. A null message, or one without six digits in a row, leaves the field
     * unchanged.
     */
    override fun onOtpReceived(otp: String?) {
        val p: Pattern = Pattern.compile("(|^)\\d{6}")
        val m = otp?.let { p.matcher(it) }
        if (m != null) {
            if (m.find()) {
                findViewById<PinView>(R.id.edit_text_code_value).setText(m.group(0))
            }
        }
    }

    /**
     * For example, 125,000 ms gives 2 minutes and 125 − 120 = 5 seconds, so the result is "02 : 05
     * " with a trailing space.
     */
    private fun formatCountdown(millisUntilFinished: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(minutes)
        return String.format(Locale.getDefault(), "%02d : %02d ", minutes, seconds)
    }

    private fun observeViewModel() {
        // Loading hides the submit button, and both Failed and Success restore it.
        viewModel.validationState.observe(this) { state ->
            when (state) {
                is ProfileState.Failed ->
                    handleVerifyResult(state.message, state.code, state.data)

                ProfileState.Loading -> showVerifyLoading()
                is ProfileState.Success ->
                    onRegisterSuccess(state.profile)
            }
        }
        // General errors from the view model are shown directly, apart from the validation and
        // resend flows.
        viewModel.errorEventData.observe(this) {
            showMessage(it)
        }
        viewModel.resendState.observe(this) { state ->
            when (state) {
                // An Empty resend state is reported as an invalid email or phone entry.
                UiState.Empty -> showInvalidContactError()
                is UiState.Failed -> showResendError(state.message)
                UiState.Loading -> showResendProgress()
                is UiState.ResendSuccess -> {
                    timerObject.cancel()
                    onResendOtp(state.message, state.inputType)
                }
            }
        }
    }

    /**
     * Builds the timer but does not start it; each caller calls start() itself. While it ticks,
     * the resend link is hidden. When it finishes, the label shows "00 : 00" and the link appears
     * again.
     */
    private fun createCountdownTimer(
        millisInFuture: Long,
        interval: Long,
        textViewTimer: TextView,
        containerResend: RelativeLayout
    ): CountDownTimer {
        return object : CountDownTimer(millisInFuture, interval) {
            override fun onFinish() {
                textViewTimer.text = "00 : 00"
                containerResend.show()
            }

            override fun onTick(millisUntilFinished: Long) {
                val timeRemaining = formatCountdown(millisUntilFinished)
                textViewTimer.text = timeRemaining
                containerResend.hide()
            }
        }
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.button_register).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // Sends the typed code with the current channel and contact, so a channel switch
                // made earlier affects which code the server checks.
                viewModel.onSubmitOtp(
                    findViewById<PinView>(R.id.edit_text_code_value).text.toString(),
                    inputType.toString(),
                    otpString.toString(),
                )
            }

        })

        findViewById<PinView>(R.id.edit_text_code_value).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Only non-empty text changes the button state: six or more characters enable it,
                // and fewer disable it. Clearing the field to empty leaves the previous state in
                // place.
                override fun afterTextChanged(editText: Editable?) {
                    if (editText != null) {
                        if (editText.isNotEmpty()) {
                            findViewById<Button>(R.id.button_register).isEnabled =
                                editText.length >= 6
                        }
                    }
                }
            }
        )

        findViewById<TextView>(R.id.tv_clik_resend_otp).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // Asks for a new code on the current channel. The result arrives as resendState,
                // which may raise resendCount.
                viewModel.resendOtp(
                    otpString.toString(),
                    username.toString(),
                    inputType.toString()
                )
            }

        })

        findViewById<Button>(R.id.btn_switch_otp_by_email).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // Cancels the countdown before leaving so it stops updating this screen's views.
                timerObject.cancel()
                onBackPressed()
            }
        })

        findViewById<Button>(R.id.btn_switch_otp_by_wa).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // Updates the layout and label right away and resets resendCount before the
                // request. The count reaches 1 when the matching WhatsApp result arrives.
                showWaOtpLayout()
                inputType = "whatsapp"
                findViewById<TextView>(R.id.tv_otp_info).text =
                    "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.let {
                        StringUtils.formatPhoneNumber(
                            it
                        )
                    }}"
                resendCount = 0
                viewModel.resendOtp(
                    otpString.toString(),
                    username.toString(),
                    inputType.toString()
                )
            }
        })

        findViewById<Button>(R.id.btn_switch_otp_by_sms).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // Works like the WhatsApp switch, but for SMS.
                showSmsOtpLayout()
                inputType = "sms"
                findViewById<TextView>(R.id.tv_otp_info).text =
                    "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.let {
                        StringUtils.formatPhoneNumber(
                            it
                        )
                    }}"
                resendCount = 0
                viewModel.resendOtp(
                    otpString.toString(),
                    username.toString(),
                    inputType.toString()
                )
            }
        })

        findViewById<Button>(R.id.btn_switch_to_wa_sms).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // Like the email switch, this stops the countdown and goes back.
                timerObject.cancel()
                onBackPressed()
            }
        })
    }

    /**
     * The email layout shows only the switch-back button. The SMS and WhatsApp layouts hide their
     * own channel's button and show the other two channels and textView12.
     */
    private fun showEmailOtpLayout() {
        findViewById<Button>(R.id.btn_switch_to_wa_sms).show()
        findViewById<Button>(R.id.btn_switch_otp_by_sms).hide()
        findViewById<Button>(R.id.btn_switch_otp_by_wa).hide()
        findViewById<Button>(R.id.btn_switch_otp_by_email).hide()
        findViewById<TextView>(R.id.textView12).hide()
    }

    private fun showSmsOtpLayout() {
        findViewById<Button>(R.id.btn_switch_otp_by_sms).hide()
        findViewById<Button>(R.id.btn_switch_otp_by_email).show()
        findViewById<Button>(R.id.btn_switch_otp_by_wa).show()
        findViewById<TextView>(R.id.textView12).show()
        findViewById<Button>(R.id.btn_switch_to_wa_sms).hide()
    }

    private fun showWaOtpLayout() {
        findViewById<Button>(R.id.btn_switch_otp_by_sms).show()
        findViewById<Button>(R.id.btn_switch_otp_by_email).show()
        findViewById<Button>(R.id.btn_switch_otp_by_wa).hide()
        findViewById<TextView>(R.id.textView12).show()
        findViewById<Button>(R.id.btn_switch_to_wa_sms).hide()
    }

    /**
     * The layout is set before any view lookup. timerObject is assigned before setupListeners and
     * observeViewModel because their handlers cancel it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_validation_register)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        inputType = intent.getStringExtra("INPUT_TYPE")
        username = intent.getStringExtra("USER_NAME")
        otpString = intent.getStringExtra("OTP_STRING")

        // Any channel other than "email" or "sms", including a missing extra, gets the WhatsApp
        // layout and phone formatting.
        if (inputType == "email") {
            showEmailOtpLayout()
            findViewById<TextView>(R.id.tv_otp_info).text =
                "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.let {
                    StringUtils.formatEmail(
                        it
                    )
                }}"
        } else {
            if (inputType == "sms") {
                showSmsOtpLayout()
            } else {
                showWaOtpLayout()
            }
            findViewById<TextView>(R.id.tv_otp_info).text =
                "Input Kode OTP yang dikirimkan melalui ${inputType} ke ${otpString?.let {
                    StringUtils.formatPhoneNumber(
                        it
                    )
                }}"
        }
        timerObject = createCountdownTimer(
            timerDurationMillis, 1000L,
            findViewById(R.id.tv_timer_otp),
            findViewById(R.id.container_resend)
        )
        timerObject.start()
        setupListeners()
        observeViewModel()
        OtpReader.a(this, "MITSUBISHI")
    }

    override fun onDestroy() {
        // Cancelling here stops further ticks from writing to views after the activity is
        // destroyed.
        timerObject.cancel()
        super.onDestroy()
    }
}
