/*
 * Registers a user by name plus email or phone number through an OTP request, then opens the OTP
 * validation screen. A submit click passes the contact to checkValidationOtpStatus. The view
 * model's liveState then drives handleViewState. Its Initial branch is the only place
 * submitOtpRequest runs, and Success is the only path to navigation. Loading swaps the submit
 * button for the progress bar, and the Success and failure branches swap it back. Digits-only
 * input goes to a channel-picker dialog instead of being requested here.
 */
package id.co.sellara.mitsubishimotors.features.register.presenter.otp.request

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.features.register.presenter.otp.validation.OtpValidationRegisterActivity
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.OtpChannelDialogFragment
import unnamed.OtpDialogFragment
import unnamed.OtpReqRegisterViewModel
import unnamed.R
import unnamed.ResultState
import unnamed.StringUtils
import unnamed.hide
import unnamed.show

class OtpReqRegisterActivity : BaseActivity() {

    /**
     * Resolved lazily through Koin on first access. That access happens in observeViewModel during
     * onCreate.
     */
    private val viewModel: OtpReqRegisterViewModel by viewModel()

    /**
     * Sends two analytics events. The second records the contact under the key built in onOtpSent,
     * for example "phone_number" to the number. Its success_status is hard-coded true because
     * onOtpSent is the only caller.
     */
    private fun trackRequestOtp(type: String, value: String) {
        setTdLogEvent("t107004_mymitsubishiapp_registerotprequest") {
            add("current_page" to "registerwithotprequest")
            add("name" to findViewById<EditText>(R.id.etName).text.toString())
            add("email" to findViewById<EditText>(R.id.edit_text_email_phone).text.toString())
        }

        setMoengageLogEvent("Register with OTP - Request") {
            add("current_page" to "Request OTP Register")
            add("success_status" to true)
            add(type to value)
            add("name" to findViewById<EditText>(R.id.etName).text.toString())
        }
    }

    /**
     * Hides the submit button while a request is pending. onOtpSent and showOtpError restore it.
     */
    private fun showLoading() {
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar_login)
        progressBar.show()
        val button = findViewById<Button>(R.id.button_submit)
        button.hide()
    }


    private fun showOtpError(message: String?, code: String?, data: String?) {
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar_login)
        progressBar.hide()
        val button = findViewById<Button>(R.id.button_submit)
        button.show()

        var waitTime=""
        // wait_time is optional, and waitTime stays empty when data is null, is not a JSON object
        // or lacks the key.
        data?.let {
            // Malformed JSON becomes null instead of throwing, so a bad payload still reaches the
            // dialog logic below.
            val json = runCatching { JSONObject(it) }.getOrNull()
            if(json != null && json.has("wait_time") ) {
                // toString keeps a numeric value readable as text, so a wait_time of 60 becomes
                // "60".
                waitTime = json.get("wait_time").toString()
            }
        }

        // Code 406 shows the suspended dialog without a wait time. Code 423 adds waitTime, which
        // is empty when the state was Failed, because that caller passes null data. Any other code
        // falls back to a plain message.
        if (code == "406") {
            OtpDialogFragment.newInstance(bundleOf(
                "OTP_STRING" to "otpString","OTP_MESSAGE" to message, "INPUT_TYPE" to "inputType", "FROM_LOGIN" to true,
                "DIALOG_TYPE" to "OTP_SUSPENDED"
            )).show(supportFragmentManager, "pop up response otp")
        } else if (code == "423") {
            OtpDialogFragment.newInstance(bundleOf(
                "OTP_STRING" to "otpString","OTP_MESSAGE" to message, "INPUT_TYPE" to "inputType", "FROM_LOGIN" to true, "WAIT_TIME" to waitTime,
                "DIALOG_TYPE" to "OTP_SUSPENDED_VALIDATION"
            )).show(supportFragmentManager, "pop up response otp")
        } else {
            showMessage(message)
        }
    }

    private fun showInvalidInput() {
        showMessage( "Silakan masukkan email/nomor hp yang valid")
    }

    private fun onOtpSent(otpType: String, otpString: String, inputType: String) {

        // Converts "phone" to "phone_number". Any other type, such as "email", passes through
        // unchanged.
        val type = if (otpType == "phone") otpType + "_number" else otpType

        val progressBar = findViewById<ProgressBar>(R.id.progress_bar_login)
        progressBar.hide()
        val button = findViewById<Button>(R.id.button_submit)
        button.show()

        trackRequestOtp(type, otpString)
        // The name is read from the field at navigation time, so edits made during loading are
        // included.
        ActivityNavigator.startActivity(this, OtpValidationRegisterActivity::class.java,
            arrayOf("OTP_STRING" to otpString,"USER_NAME" to findViewById<EditText>(R.id.etName).text.toString(), "INPUT_TYPE" to inputType))
    }

    private fun submitOtpRequest() {

        // A phone number lets the user pick the delivery channel first
        if(TextUtils.isDigitsOnly(findViewById<EditText>(R.id.edit_text_email_phone).text.toString()) ){
            OtpChannelDialogFragment.newInstance(bundleOf(
                "STRING_OTP" to findViewById<EditText>(R.id.edit_text_email_phone).text.toString(),"STRING_NAME" to findViewById<EditText>(R.id.etName).text.toString()
            )).show(supportFragmentManager, "otp_phone")

        }else{
            // Non-digit input must pass the email check. Otherwise only a message is shown and the
            // view model is never called.
            if(StringUtils.isValidEmail(findViewById<EditText>(R.id.edit_text_email_phone).text.toString())) {
                viewModel.requestOtp(
                    findViewById<EditText>(R.id.edit_text_email_phone).text.toString(),
                    findViewById<EditText>(R.id.etName).text.toString(),
                    "email")
            }else{
                showInvalidInput()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.liveState.observe(this) { rw ->
            handleViewState(rw)
        }

        viewModel.errorEventData.observe(this) {
            onResultEvent(it)
        }

    }

    /**
     * Idle is treated as invalid input. Failed supplies no extra data, while ValidationOnFailed
     * forwards its data string so a 423 dialog can show a wait time.
     */
    private fun handleViewState(rw: ResultState) {
        when {
            rw is ResultState.Success ->
                onOtpSent(rw.type, rw.value, rw.inputType)

            rw == ResultState.Loading -> showLoading()

            rw == ResultState.Idle -> showInvalidInput()

            rw is ResultState.Failed ->
                showOtpError(rw.message, rw.code, null)

            rw is ResultState.ValidationOnFailed ->
                showOtpError(rw.message, rw.code, rw.data)

            rw == ResultState.Initial -> submitOtpRequest()


        }
    }

    private fun setupSubmitButton() {
        findViewById<Button>(R.id.button_submit).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {

                // An empty field shows the invalid-input message without calling the view model.
                // Non-empty input is checked for format later, in submitOtpRequest.
                if(findViewById<EditText>(R.id.edit_text_email_phone).text.length>0){
                    viewModel.checkValidationOtpStatus(findViewById<EditText>(R.id.edit_text_email_phone).text.toString())
                }else{
                    showInvalidInput()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before observeViewModel and setupSubmitButton. Their callbacks
        // look up views by id, and those lookups would fail without it.
        setContentView(R.layout.activity_req_otp_register)
        window.statusBarColor = ContextCompat.getColor(this, R.color.whiteColor)

        observeViewModel()
        setupSubmitButton()
    }
}
