/*
 * Runs a one-time-code entry screen: it reads the delivery channel and the contact from the
 * intent, shows where the code was sent, starts a resend countdown, and passes the typed code and
 * any resend requests to ActivationCodeViewModel. Results come back through two LiveData
 * observers: state leads to handleOtpResponse or the success dialog, and resendState leads to the
 * progress bar, error messages or handleResendResult, which restarts the countdown. The fields
 * inputType, contactValue, resendCount and timerObject are shared between the click listeners and
 * these observers. setupInitialState must create timerObject before a resend result can cancel it.
 * Codes that arrive by SMS through onOtpReceived are written into the same PinView the user types
 * into.
 */
package id.co.sellara.mitsubishimotors.features.profile

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.chaos.view.PinView
import id.co.sellara.mitsubishimotors.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import swarajsaaj.smscodereader.interfaces.OtpListener
import swarajsaaj.smscodereader.receivers.OtpReader
import unnamed.ActivationCodeViewModel
import unnamed.ActivationUiState
import unnamed.BaseBindingActivity
import unnamed.Logger2
import unnamed.NavigationUtils
import unnamed.EditProfileOtpDialogFragment
import unnamed.ResendUiState
import unnamed.SafeClickListener
import unnamed.hide
import unnamed.maskEmail
import unnamed.maskPhone
import unnamed.show

/**
 * Implements OtpListener so that received SMS text reaches onOtpReceived.
 */
class ActivationCodeActivity : BaseBindingActivity<ActivationCodeViewModel>(), OtpListener {

    override val viewModel: ActivationCodeViewModel by viewModel()

    /**
     * Channel name that the code compares with "email" and "sms"; any other value, such as
     * "whatsapp", is treated as a phone channel. It starts from the INPUT_TYPE extra and is
     * changed by the switch buttons and by resend results.
     */
    private var inputType: String? = null
    /**
     * Email or phone number read from the "phone" extra; it is masked as an email only when
     * inputType is "email".
     */
    private var contactValue: String? = null
    /**
     * Assigned first in setupInitialState and replaced after each successful resend, so there is
     * at most one live countdown reference.
     */
    private lateinit var timerObject: CountDownTimer
    /**
     * Number of resends in a row on the same channel; once it goes above 3, the next countdown is
     * longer.
     */
    private var resendCount: Int = 0

    /**
     * 60000 ms, which is a one-minute countdown before the resend link appears.
     */
    private var RESEND_DELAY = 60000L

    companion object {
        private val PHONE_EXTRA_KEY = "phone"

        /**
         * Gives callers the same extra key that onCreate reads, so the contact they put in the
         * intent is found here.
         */
        fun getPhoneKey(): String {
            return PHONE_EXTRA_KEY
        }
    }

    /**
     * Finishes this screen after opening the login deep link, so it does not stay behind it.
     */
    override fun redirectToLogin() {
        NavigationUtils.openDeepLink(this, "sellara://login", true)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation)
        inputType = intent.getStringExtra("INPUT_TYPE")
        contactValue = intent.getStringExtra(PHONE_EXTRA_KEY)
        Logger2.d(">>>> CHECK >>>> $inputType >>>> $contactValue")
        // Runs before the observers are registered, so timerObject exists before
        // handleResendResult can cancel it.
        setupInitialState()
        setupListeners()
        observeViewModel()
        OtpReader.a(this, "MITSUBISHI")
    }

    override fun onDestroy() {
        // The guard is needed because reading an unassigned lateinit throws, which happens if
        // onCreate never reached setupInitialState.
        if (::timerObject.isInitialized) {
            timerObject.cancel()
        }
        super.onDestroy()
    }

    /**
     * Both observers are bound to this activity's lifecycle, so updates stop once it is destroyed.
     */
    fun observeViewModel() {
        meow()

        viewModel.resendState.observe(this) { state ->
            when (state) {
                is ResendUiState.Error -> showErrorMessage(state.message)
                // Only Loading shows the resend spinner; each of the other three branches hides it
                // again.
                ResendUiState.Loading -> showResendProgress()
                ResendUiState.InvalidContact -> showInvalidContactError()
                is ResendUiState.Success -> handleResendResult(state.message, state.inputType)
            }
        }
    }

    /**
     * Observes the result of code verification: Loading changes nothing on screen, Error passes
     * its status, message and raw payload on, and Success opens the success dialog.
     */
    private fun meow() {
        viewModel.state.observe(this) { state ->
            when (state) {
                is ActivationUiState.Error -> {
                    val statusCode = state.statusCode
                    val otpMessage = state.otpMessage
                    val otpString = state.otpString
                    handleOtpResponse(statusCode, otpMessage, otpString)
                }
                ActivationUiState.Loading -> {}
                is ActivationUiState.Success -> {
                    showSuccessDialog()
                }
            }
        }
    }

    /**
     * Disables submit first; it becomes enabled again only when afterTextChanged sees at least six
     * characters. A null or empty payload, or the text "null", hides the remaining-attempts line;
     * any other payload is parsed as JSON.
     */
    fun handleOtpResponse(statusCode: String?, otpMessage: String?, otpString: String?) {
        findViewById<Button>(R.id.button_submit_activation_code).isEnabled = false
        if (!otpString.isNullOrEmpty()) {
            if (otpString == "null") {
                findViewById<TextView>(R.id.tv_remaining).hide()
            } else {
                val attemptTextView =
                    findViewById<TextView>(R.id.tv_remaining)
                attemptTextView.show()

                // JSONObject throws JSONException if the payload is not a JSON object.
                val data = JSONObject(otpString)
                val remainingAttempt = if (data.has("remaining")) {
                    val rawValue = data.get("remaining").toString()
                    // Strips the ".0" that a double has when it is turned into text: a remaining
                    // value of 2.0 becomes "2", an integer 3 stays "3", and a missing key gives an
                    // empty count.
                    rawValue.replace(".0", "")
                } else {
                    ""
                }

                attemptTextView.text = "Sisa percobaan input OTP: $remainingAttempt kali"
            }
        } else {
            findViewById<TextView>(R.id.tv_remaining).hide()
        }
        // 404 and 409 open the OTP_INVALID dialog, 406 opens OTP_SUSPENDED, 422 opens OTP_EXPIRED,
        // and every other code shows otpMessage as a message. Every branch except 406 clears the
        // entered code.
        when (statusCode) {
            "404" -> {
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text?.clear()
                val tokenDialog = EditProfileOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to contactValue,
                        "OTP_MESSAGE" to otpMessage,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_INVALID"
                    )
                )
                tokenDialog.show(supportFragmentManager, "pop up response otp")
            }

            "406" -> {
                // Unlike the other branches, 406 keeps the digits already entered in the PinView.
                val tokenDialog = EditProfileOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to contactValue,
                        "OTP_MESSAGE" to otpMessage,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_SUSPENDED"

                    )
                )
                tokenDialog.show(supportFragmentManager, "pop up response otp")
            }

            "400" -> {
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text?.clear()
                showMessage(otpMessage)
            }

            "409" -> {
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text?.clear()

                val tokenDialog = EditProfileOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to contactValue,
                        "OTP_MESSAGE" to otpMessage,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_INVALID"
                    )
                )
                tokenDialog.show(supportFragmentManager, "pop up response otp")
            }


            "422" -> {
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text?.clear()

                val tokenDialog = EditProfileOtpDialogFragment.newInstance(
                    bundleOf(
                        "OTP_STRING" to contactValue,
                        "OTP_MESSAGE" to otpMessage,
                        "INPUT_TYPE" to inputType,
                        "DIALOG_TYPE" to "OTP_EXPIRED"
                    )
                )
                tokenDialog.show(supportFragmentManager, "pop up response otp")
            }

            "500" -> {
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text?.clear()
                showMessage(otpMessage)
            }

            "423" -> {
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text?.clear()
                showMessage(otpMessage)
            }

            else -> {
                // Reached for any status code not listed above, including null.
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text?.clear()
                showMessage(otpMessage)
            }
        }
    }

    private fun showResendProgress() {
        findViewById<ProgressBar>(R.id.pb_resend_otp_edit_profile).show()
    }

    private fun showInvalidContactError() {
        findViewById<ProgressBar>(R.id.pb_resend_otp_edit_profile).hide()
        showMessage("Silakan masukkan email/nomor hp yang valid")
    }

    private fun showErrorMessage(message: String?) {
        findViewById<ProgressBar>(R.id.pb_resend_otp_edit_profile).hide()
        showMessage(message)
    }

    /**
     * The old timer is cancelled before it is replaced; otherwise its onFinish could show the
     * resend link while the new countdown is still running.
     */
    private fun handleResendResult(message: String?, newInputType: String?) {
        timerObject.cancel()
        findViewById<ProgressBar>(R.id.pb_resend_otp_edit_profile).hide()

        if (!message.isNullOrEmpty()) {
            showMessage(message)
        }

        // Example: two successful resends on the same channel raise the count from 0 to 2, and a
        // result for a different channel sets it back to 0.
        if (newInputType == inputType) {
            resendCount++
        } else {
            resendCount = 0
        }

        inputType = newInputType

        // SMS offers the WhatsApp switch, email leaves both switch buttons as they are, and any
        // other channel offers the SMS switch.
        when {
            inputType == "sms" -> {
                showWhatsAppButton()
            }

            inputType == "email" -> {}

            else -> {
                showSmsButton()
            }
        }

        if (inputType == "email") {
            findViewById<TextView>(R.id.tv_otp_address_activation).text =
                "Input Kode OTP yang dikirimkan melalui $newInputType ke ${contactValue?.maskEmail()}"
        } else {
            findViewById<TextView>(R.id.tv_otp_address_activation).text =
                "Input Kode OTP yang dikirimkan melalui $newInputType ke ${contactValue?.maskPhone()}"
        }

        // After more than three resends on the same channel the wait grows to five minutes
        val timerDuration = if (resendCount <= 3) RESEND_DELAY else 5 * 60 * 1000L

        // The interval of 1000 ms updates the timer text once a second, and the timer also hides
        // and shows the resend container.
        timerObject = createCountDownTimer(
            timerDuration,
            1000,
            findViewById(R.id.tv_timer_otp),
            findViewById(R.id.container_resend)
        )

        timerObject.start()
    }

    fun setupListeners() {
        findViewById<TextView>(R.id.tv_clik_resend_otp).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                viewModel.resendOtpCode(contactValue.toString(), inputType.toString())
            }
        })

        findViewById<Button>(R.id.btn_switch_otp_by_wa).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                showSmsButton()
                inputType = "whatsapp"
                findViewById<TextView>(R.id.tv_otp_address_activation).text =
                    "Input Kode OTP yang dikirimkan melalui $inputType ke ${
                        contactValue?.maskPhone()
                    }"
                // Both switch buttons set the count before the request. When the result comes back
                // with the same channel, handleResendResult adds one, so a WhatsApp switch ends at
                // 1 and an SMS switch ends at 2.
                resendCount = 0
                viewModel.resendOtpCode(contactValue.toString(), inputType.toString())
            }
        })

        findViewById<Button>(R.id.btn_switch_otp_by_sms).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                showWhatsAppButton()
                inputType = "sms"
                findViewById<TextView>(R.id.tv_otp_address_activation).text =
                    "Input Kode OTP yang dikirimkan melalui $inputType ke ${
                        contactValue?.maskPhone()
                    }"
                resendCount = 1
                viewModel.resendOtpCode(contactValue.toString(), inputType.toString())
            }
        })

        findViewById<Button>(R.id.button_submit_activation_code).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Reads the PinView text when the button is clicked and calls confirmCode inside
                // the coroutine started by launch.
                launch {
                    val otpCode =
                        findViewById<PinView>(R.id.edit_text_email_value_edit_profile).text.toString()
                    viewModel.confirmCode(otpCode)
                }
            }
        })

        findViewById<PinView>(R.id.edit_text_email_value_edit_profile).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Empty text leaves the button as it was, so it stays disabled after handleOtpResponse
            // clears the code. Five characters disable the button and six enable it.
            override fun afterTextChanged(otpCode: Editable?) {
                if (!otpCode.isNullOrEmpty()) findViewById<Button>(R.id.button_submit_activation_code).isEnabled =
                    otpCode.length >= 6
            }

        })
    }

    override fun onOtpReceived(otp: String?) {
        if (otp != null) {
            // The empty alternative can match at any position, so find() returns the first six
            // digits in a row anywhere in the text. For "Kode 1234567", group(0) is "123456".
            val pattern = Pattern.compile("(|^)\\d{6}")
            val matcher = pattern.matcher(otp)
            if (matcher.find()) {
                // Setting the text fires afterTextChanged, which enables submit for the six
                // digits.
                findViewById<PinView>(R.id.edit_text_email_value_edit_profile).setText(matcher.group(0))
            }
        }
    }

    /**
     * Sets the destination label and switch buttons the same way handleResendResult does, but
     * leaves resendCount unchanged and always uses the one-minute RESEND_DELAY. The email case
     * does not touch the switch buttons.
     */
    fun setupInitialState() {
        if (inputType == "email") {
            findViewById<TextView>(R.id.tv_otp_address_activation).text =
                "Input Kode OTP yang dikirimkan melalui $inputType ke ${
                    contactValue?.maskEmail()
                }"
        } else {
            if (inputType == "sms") {
                showWhatsAppButton()
            } else {
                showSmsButton()
            }

            findViewById<TextView>(R.id.tv_otp_address_activation).text =
                "Input Kode OTP yang dikirimkan melalui $inputType ke ${
                    contactValue?.maskPhone()
                }"
        }


        timerObject = createCountDownTimer(
            RESEND_DELAY,
            1000,
            findViewById(R.id.tv_timer_otp),
            findViewById(R.id.container_resend)
        )

        timerObject.start()
    }

    /**
     * Fills the shared template_response layout and hides every container except the success
     * button.
     */
    fun showSuccessDialog() {
        val messageBoxView =
            LayoutInflater.from(this@ActivationCodeActivity).inflate(R.layout.template_response, null)
        val builder = AlertDialog.Builder(this@ActivationCodeActivity).setView(messageBoxView)

        messageBoxView.findViewById<ImageView>(R.id.iv_icon_template)
            .setImageDrawable(ContextCompat.getDrawable(this@ActivationCodeActivity, R.drawable.success_icon))
        messageBoxView.findViewById<TextView>(R.id.tv_title_template).text =
            "Edit Profile Berhasil"
        messageBoxView.findViewById<TextView>(R.id.tv_subtitle_dialog).hide()
        messageBoxView.findViewById<RelativeLayout>(R.id.container_button_success).show()
        messageBoxView.findViewById<RelativeLayout>(R.id.container_resend_otp).hide()
        messageBoxView.findViewById<RelativeLayout>(R.id.container_reinput_otp).hide()
        messageBoxView.findViewById<RelativeLayout>(R.id.container_button_back).hide()
        messageBoxView.findViewById<LinearLayout>(R.id.container_choose_other_method).hide()
        messageBoxView.findViewById<LinearLayout>(R.id.container_choose_other_method_expired)
            .hide()


        // show() returns the dialog that the click listener below needs in order to dismiss it, so
        // the listener is attached after showing.
        val alertDialog = builder.show()

        messageBoxView.findViewById<Button>(R.id.btn_success).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                alertDialog.dismiss()
                // Returns RESULT_OK together with the launching intent, so the caller gets its own
                // extras back.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * Splits the milliseconds into whole minutes and leftover seconds: 125000 ms gives 2 minutes
     * and 5 seconds, formatted as "02 : 05 " with a trailing space.
     */
    private fun formatTime(timeInMillies: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillies)
        val secs = TimeUnit.MILLISECONDS.toSeconds(
            timeInMillies - TimeUnit.MINUTES.toMillis(minutes)
        )
        return String.format(Locale.getDefault(), "%02d : %02d ", minutes, secs)
    }

    fun createCountDownTimer(
        timerLength: Long,
        countDownInterval: Long,
        textView: TextView,
        showTimer: RelativeLayout
    ): CountDownTimer {
        // While it ticks, the resend container stays hidden; onFinish shows it and sets the text
        // to zero, so a resend is possible only after the countdown ends.
        return object : CountDownTimer(timerLength, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                val digitalTimer = formatTime(millisUntilFinished)
                textView.text = digitalTimer
                showTimer.hide()
            }

            override fun onFinish() {
                textView.text = "00 : 00"
                showTimer.show()
            }
        }
    }

    /**
     * The two switch helpers always leave exactly one of the WhatsApp and SMS buttons visible.
     */
    private fun showWhatsAppButton() {
        findViewById<Button>(R.id.btn_switch_otp_by_sms).hide()
        findViewById<Button>(R.id.btn_switch_otp_by_wa).show()
    }

    private fun showSmsButton() {
        findViewById<Button>(R.id.btn_switch_otp_by_sms).show()
        findViewById<Button>(R.id.btn_switch_otp_by_wa).hide()
    }
}
